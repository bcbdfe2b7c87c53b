/*
 * Shows a web page in a WebView for Taobao authorization, loading the URL from the intent through
 * AlibcUtil.openByUrl with the two clients built in initView. Page JavaScript reaches the app
 * through an object registered as "authReturn", which can store a relation ID, show toasts, log
 * text or close the screen. The WebViewClient keeps http and https pages in the WebView and hands
 * other schemes to an outside activity. The WebChromeClient copies page titles to the bar and, at
 * full progress, ends pull-to-refresh and switches the loading layer using hasLoadError. initData
 * passes webViewClient and webChromeClient, so initView must have assigned them first or nulls are
 * passed.
 */
package com.aldevio.taobaoke.ui.usual

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.ext.TAG
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.WebPagerErrorCallback
import com.aldevio.taobaoke.presenter.NonNetWorkPresenter
import com.aldevio.taobaoke.util.AlibcUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.LogUtils
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.lang.ref.WeakReference

/**
 * 介绍: 淘宝授权
 */

@ContentView(R.layout.activity_web)
class AlibcWebActivity : MvpActivity<UsualContract.INonNetWorkPresenter>(), UsualContract.INonNetWorkView {

    private val mJsInterface: AlibcJsInterface by lazy { AlibcJsInterface(this) }
    private var webChromeClient: WebChromeClient? = null
    private var webViewClient: WebViewClient? = null
    private var loaded: Boolean = false
    /**
     * Cleared when each page starts and set by error callbacks; it is read only once progress
     * reaches 100, to pick the refresh result and the loading view.
     */
    private var hasLoadError: Boolean = false

    /**
     * Evaluated on first access in initData; a missing or blank extra shows a toast and starts
     * closing the screen, but the string is still returned either way.
     */
    private val url: String by lazy {
        val string = intent.getStringExtra("url") ?: ""
        if (string.isBlank()) {
            toast("链接不存在")
            finishWithAnimation()
        }
        string
    }

    override fun onDoTask(result: BaseResult<Any>) {
        super<UsualContract.INonNetWorkView>.onDoTask(result)
    }

    override fun createPresenter(): UsualContract.INonNetWorkPresenter = NonNetWorkPresenter(this)

    override fun initView() {
        config { it.darkFont = true }

        TitleBar.getTitleBar(this, "淘宝授权")
                .setRightImage(R.mipmap.ic_web_stop_loading)
                .setStatusColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.leftImage).singleClick(false) { onBackPressed() }
        findViewById<ImageView>(R.id.rightImage).singleClick(true) { finishWithAnimation() }

        // Wraps the WebView so loading, success and error views can be swapped over it;
        // onProgressChanged drives the switch.
        loadingService = Loading.default.register(findViewById<WebView>(R.id.webView))

        findViewById<WebView>(R.id.webView).settings.also {
            it.javaScriptEnabled = true
            it.domStorageEnabled = true

            // mixedContentMode exists from API 21; compatibility mode lets an https page load some
            // http resources.
            if (Build.VERSION.SDK_INT >= 21) {
                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        // The page reaches the bridge through this global name, for example
        // authReturn.postRelationId(id).
        findViewById<WebView>(R.id.webView).addJavascriptInterface(mJsInterface, "authReturn")
        // Downloads are not handled in the app; the file URL goes to an ACTION_VIEW intent with
        // the browsable category.
        findViewById<WebView>(R.id.webView).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            startActivityWithAnimation(intent)
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.e(TAG, "shouldOverrideUrlLoading: $url")
                return if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        try {
                            startActivityWithAnimation(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            finishWithAnimation()
                            true
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            true
                        }
                    } catch (e: Throwable) {
                        true
                    }
                } else
                    false
            }

            // The API 24 overload forwards the request URL to the string version so both callbacks
            // apply the same rules.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                hasLoadError = false
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                hasLoadError = true
            }

            // Only main-frame failures count, so a broken subresource such as an image does not
            // flag the whole page as failed.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    hasLoadError = true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

        }


        // 获取标题
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (null != title && title.isNotBlank()) {
                    findViewById<TextView>(R.id.centerTitle).text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100, refresh is re-enabled and finished with success equal to !hasLoadError;
                // the loading layer then shows either the WebPagerErrorCallback view or the page.
                if (newProgress >= 100) {
                    findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(!hasLoadError)
                    loaded = true

                    if (hasLoadError)
                        loadingService?.showCallback(WebPagerErrorCallback::class.java)
                    else
                        loadingService?.showSuccess()
                }
            }
        }

        // Pull-to-refresh reloads the current page; its outcome is reported back through
        // onProgressChanged.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    override fun initData() {
        super.initData()
        AlibcUtil.openByUrl(this, findViewById<WebView>(R.id.webView), url, webViewClient, webChromeClient)
    }

    override fun finish() {
        // Stopping the load and turning JavaScript off first halts page activity and bridge calls
        // before the screen closes.
        findViewById<WebView>(R.id.webView).stopLoading()
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = false
        finishWithAnimation()
    }

    override fun onDestroy() {
        // Clears the weak reference so postBack calls that arrive after destruction find no
        // activity and do nothing.
        mJsInterface.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back walks the WebView history first; the screen closes only when no earlier page
        // remains.
        if (findViewById<WebView>(R.id.webView).canGoBack())
            findViewById<WebView>(R.id.webView).goBack()
        else
            finishWithAnimation()
    }

    class AlibcJsInterface(alibcWebActivity: AlibcWebActivity) {
        var mWeakRefActivity: WeakReference<AlibcWebActivity> = WeakReference(alibcWebActivity)

        @JavascriptInterface
        fun postRelationId(relationId: String) {
            // Stores the relation ID sent by the page in the SavedData singleton.
            SavedData.getInstance().relationId = relationId
        }

        @JavascriptInterface
        fun postBack() {
            // Bridge calls run on a WebView background thread, so closing the screen is posted to
            // the activity's handler.
            mWeakRefActivity.get()?.let { activity ->
                activity.handler.post { activity.finishWithAnimation() }
            }
        }

        @JavascriptInterface
        fun printContent(content: String) {
            LogUtils.e(content)
        }

        @JavascriptInterface
        fun postToast(message: String) {
            toast(message)
        }

        fun clear() {
            mWeakRefActivity.clear()
        }
    }

}
