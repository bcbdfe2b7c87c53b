// Stand-in for Tencent X5's WebChromeClient (com.tencent.smtt.sdk): a smtt WebView's title and progress.
package com.tencent.smtt.sdk

open class WebChromeClient {

    open fun onReceivedTitle(view: WebView?, title: String?) {
    }

    open fun onProgressChanged(view: WebView?, newProgress: Int) {
    }
}
