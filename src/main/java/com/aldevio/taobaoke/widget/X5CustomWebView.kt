/*
 * Extends the X5 WebView so callers can react to scrolling: onScrollListener runs after every
 * scroll change, receives no offsets and does nothing by default.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

class X5CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    public var onScrollListener: () -> Unit = {}

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollListener()
    }
}
