/*
 * Network-error state that holds its own image and message and applies them to the shared
 * server-error layout every time it is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 描述：网络错误页面
 */
class NetworkErrorCallback : Callback() {
    /**
     * Network-specific defaults, unlike the failure, local and server error states, which start
     * with the empty-data image and text.
     */
    private var drawableRes: Int = R.mipmap.ic_request_result_network_error
    private var text: String = "网络异常,请检查网络设置"

    /**
     * 设置缺省图
     * @param drawableRes 失败布局图片
     * @param text 加载布局数据
     */
    fun setNetworkErrorViewData(@DrawableRes drawableRes: Int, text: String) {
        this.drawableRes = drawableRes
        this.text = text
    }

    /**
     * 设置缺省图
     * @param text 加载布局数据
     */
    fun setNetworkErrorViewData(text: String) {
        // Changes only the text; the image keeps its last value.
        this.text = text
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        // Applied on each show, so a setter called while this state is visible takes effect the
        // next time it is shown.
        contentView?.findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(drawableRes)
        contentView?.findViewById<TextView>(com.al.open.R.id.text)?.setText(text)
    }

    override fun contentLayoutRes() = R.layout.include_loading_callback_server_error_view
}
