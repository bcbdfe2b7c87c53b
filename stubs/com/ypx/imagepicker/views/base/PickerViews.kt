// Stand-in for ypx ImagePicker (com.ypx.imagepicker): the views of one image and of one folder in its picker.
package com.ypx.imagepicker.views.base

import android.content.Context
import android.widget.FrameLayout

open class PickerItemView(context: Context?) : FrameLayout(context!!)

open class PickerFolderItemView(context: Context?) : FrameLayout(context!!)
