/*
 * Empty-data state that stores an image resource and a text, then writes both into its layout's
 * image and text views whenever it is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 描述：数据为空页面
 */
class EmptyCallback : Callback() {
    /**
     * These defaults stay in use until setEmptyViewData replaces them.
     */
    private var drawableRes: Int = R.mipmap.ic_order_non_data
    private var text: String = "暂时没有订单哦"

    /**
     * 设置缺省图
     * @param drawableRes 空布局图片
     * @param text 空布局数据
     */
    fun setEmptyViewData(@DrawableRes drawableRes: Int, text: String) {
        // Only stores the values; the views change on the next show, not right away.
        this.drawableRes = drawableRes
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        // Each view is looked up again on every show, and the safe call skips a view the layout
        // lacks.
        contentView?.findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView>(com.al.open.R.id.text)?.setText(text)
    }

    override fun contentLayoutRes() = R.layout.include_loading_callback_empty_view
}
