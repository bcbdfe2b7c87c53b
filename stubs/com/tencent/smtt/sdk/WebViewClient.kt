// Stand-in for Tencent X5's WebViewClient (com.tencent.smtt.sdk): the page events of a smtt WebView, with the
// defaults of android.webkit's client.
package com.tencent.smtt.sdk

import android.graphics.Bitmap
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

open class WebViewClient {

    open fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false

    open fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrlLoading(view, request.url.toString())

    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    open fun onPageFinished(view: WebView?, url: String?) {
    }

    open fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
    }

    open fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
        }
    }
}
