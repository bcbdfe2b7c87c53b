// Stand-in for ypx ImagePicker (com.ypx.imagepicker): a picked image, as a file of the app's own.
package com.ypx.imagepicker.bean

class ImageItem(var path: String = "")
