// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the picker's own texts (the system picker shows its own).
package com.ypx.imagepicker.bean

import android.content.Context

class PickConstants(context: Context?)
