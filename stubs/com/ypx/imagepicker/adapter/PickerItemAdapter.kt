// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the adapter of its picker grid (the system picker shows its own).
package com.ypx.imagepicker.adapter

class PickerItemAdapter
