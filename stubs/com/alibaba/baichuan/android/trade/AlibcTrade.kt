// Stand-in for Alibaba Baichuan (com.alibaba.baichuan): a page opened with a WebView of the app's shows in that WebView;
// any other open needs the Taobao app, which is not installed here, so it reports that to the callback.
package com.alibaba.baichuan.android.trade

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams

object AlibcTrade {
    /** The code reported when the shopping app is missing. */
    const val APP_NOT_INSTALLED = -1

    @JvmStatic
    fun openByUrl(
        activity: Activity?, identity: String, url: String, webView: WebView?, webViewClient: WebViewClient?,
        webChromeClient: WebChromeClient?, showParams: AlibcShowParams, taokeParams: AlibcTaokeParams,
        trackParams: Map<String, String>, callback: AlibcTradeCallback
    ) {
        if (webView != null) {
            webViewClient?.let { webView.webViewClient = it }
            webChromeClient?.let { webView.webChromeClient = it }
            return webView.loadUrl(url)
        }
        callback.onFailure(APP_NOT_INSTALLED, "未安装${showParams.clientType}客户端")
    }
}
