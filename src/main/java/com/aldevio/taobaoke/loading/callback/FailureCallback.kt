/*
 * Failure state with the same image-and-text behaviour as EmptyCallback, reusing the empty-data
 * layout and the same defaults.
 */
package com.aldevio.taobaoke.loading.callback

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 描述：错误页面
 */
class FailureCallback : Callback() {
    /**
     * These match EmptyCallback's defaults until a setter replaces them.
     */
    private var drawableRes: Int = R.mipmap.ic_order_non_data
    private var text: String = "暂时没有订单哦"

    /**
     * 设置缺省图
     * @param drawableRes 失败布局图片
     * @param text 失败布局数据
     */
    fun setFailureViewData(@DrawableRes drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }

    /**
     * 设置缺省图
     * @param text 失败布局数据
     */
    fun setFailureViewData(text: String) {
        // The text-only overload keeps whatever image was set before.
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        // Values reach the views only on each show, so calling a setter while this state is
        // visible changes nothing on screen until it is shown again.
        contentView?.findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView>(com.al.open.R.id.text)?.setText(text)
    }

    override fun contentLayoutRes() = R.layout.include_loading_callback_empty_view
}
