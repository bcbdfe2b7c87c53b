// Stand-in for ypx ImagePicker (com.ypx.imagepicker): makes the views of its picker screens.
package com.ypx.imagepicker.views

import android.content.Context
import com.ypx.imagepicker.views.base.PickerFolderItemView
import com.ypx.imagepicker.views.base.PickerItemView
import com.ypx.imagepicker.views.wx.WXFolderItemView

open class PickerUiProvider {
    open fun getFolderItemView(context: Context?): PickerFolderItemView = WXFolderItemView(context)

    open fun getItemView(context: Context?): PickerItemView = PickerItemView(context)
}
