// Stand-in for ypx ImagePicker (com.ypx.imagepicker): a WeChat-style folder row, with a coloured mark at its end.
package com.ypx.imagepicker.views.wx

import android.content.Context
import android.view.Gravity
import android.view.View
import com.ypx.imagepicker.views.base.PickerFolderItemView

class WXFolderItemView(context: Context?) : PickerFolderItemView(context) {
    private val indicator = View(context).also {
        addView(it, LayoutParams((4 * resources.displayMetrics.density).toInt(), LayoutParams.MATCH_PARENT, Gravity.END))
    }

    fun setIndicatorColor(color: Int) = indicator.setBackgroundColor(color)
}
