// Stand-in for Tencent X5's WebView (com.tencent.smtt.sdk), on android.webkit: like X5 it is a frame around the
// web view that really loads the pages (view), and it hands the page's events to the X5-style clients.
package com.tencent.smtt.sdk

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

open class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val webView = object : android.webkit.WebView(context) {
        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            this@WebView.onScrollChanged(l, t, oldl, oldt)
        }
    }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val view: View get() = webView

    val settings = WebSettings(webView.settings)

    var webViewClient: WebViewClient? = null
        set(client) {
            field = client
            // Only page start, page finish, URL override and request errors reach the X5-style
            // client from this wrapper; X5's client also has callbacks such as SSL errors and
            // request interception, which are not passed on here.
            webView.webViewClient = if (client == null) android.webkit.WebViewClient() else object : android.webkit.WebViewClient() {
                override fun shouldOverrideUrlLoading(view: android.webkit.WebView, request: android.webkit.WebResourceRequest) =
                    client.shouldOverrideUrlLoading(this@WebView, request.x5())

                override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) =
                    client.onPageStarted(this@WebView, url, favicon)

                override fun onPageFinished(view: android.webkit.WebView, url: String?) =
                    client.onPageFinished(this@WebView, url)

                override fun onReceivedError(
                    view: android.webkit.WebView, request: android.webkit.WebResourceRequest, error: android.webkit.WebResourceError
                ) = client.onReceivedError(this@WebView, request.x5(), object : WebResourceError {
                    override val errorCode = error.errorCode
                    override val description: CharSequence = error.description
                })
            }
        }

    var webChromeClient: WebChromeClient? = null
        set(client) {
            field = client
            // Only the title and progress reach the X5-style client from this wrapper; X5's chrome
            // client also has callbacks such as JavaScript dialogs and file choosers, which are
            // not passed on here.
            webView.webChromeClient = if (client == null) null else object : android.webkit.WebChromeClient() {
                override fun onReceivedTitle(view: android.webkit.WebView, title: String?) =
                    client.onReceivedTitle(this@WebView, title)

                override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) =
                    client.onProgressChanged(this@WebView, newProgress)
            }
        }

    fun loadUrl(url: String?) {
        url?.let { webView.loadUrl(it) }
    }

    fun reload() = webView.reload()

    fun canGoBack() = webView.canGoBack()

    fun goBack() = webView.goBack()

    fun stopLoading() = webView.stopLoading()

    private fun android.webkit.WebResourceRequest.x5() = object : WebResourceRequest {
        override val url: Uri = this@x5.url
        override val isForMainFrame = this@x5.isForMainFrame
    }
}
