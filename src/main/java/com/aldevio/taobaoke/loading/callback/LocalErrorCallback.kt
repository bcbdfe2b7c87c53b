/*
 * Local-error state that stores an image and a text and writes them into the server-error layout's
 * image and text views each time it is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 描述：本地错误页面
 */
class LocalErrorCallback : Callback() {
    /**
     * These match EmptyCallback's defaults until one of the setters runs.
     */
    private var drawableRes: Int = R.mipmap.ic_order_non_data
    private var text: String = "暂时没有订单哦"

    /**
     * 设置缺省图
     * @param drawableRes 失败布局图片
     * @param text 异常数据
     */
    fun setLocalErrorViewData(@DrawableRes drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }

    /**
     * 设置缺省图
     * @param text 异常数据
     */
    fun setLocalErrorViewData(text: String) {
        this.drawableRes = drawableRes
        // Only the text takes a new value here; the image keeps its last one.
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        // Each show looks the views up again, so setter changes appear only on the next show, and
        // a view missing from the layout is skipped.
        contentView?.findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView>(com.al.open.R.id.text)?.setText(text)
    }

    override fun contentLayoutRes() = R.layout.include_loading_callback_server_error_view
}
