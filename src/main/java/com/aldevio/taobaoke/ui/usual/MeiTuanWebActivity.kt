/*
 * Shows the page passed in the "url" extra inside an X5 web view, with a title bar and
 * pull-to-refresh, and hands links that are not HTTP or HTTPS to other apps. initView wires the
 * title bar buttons and the refresh layout, then posts the settings, both clients and the first
 * load so they run in that order. The view client records load errors in hasLoadError, and the
 * chrome client reads that flag at full progress to end the refresh and pick the error or success
 * state. Back moves through web history before closing the screen, and finish stops loading and
 * turns JavaScript off.
 */
package com.aldevio.taobaoke.ui.usual

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.WebPagerErrorCallback
import com.aldevio.taobaoke.presenter.NonNetWorkPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.aldevio.taobaoke.widget.X5CustomWebView
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@ContentView(R.layout.activity_meituan_web)
class MeiTuanWebActivity : MvpActivity<UsualContract.INonNetWorkPresenter>(), UsualContract.INonNetWorkView {

    //原始 url
    private val url: String? by lazy {
        val url = intent.getStringExtra("url")
        if (url.isNullOrBlank()) {
            toast("跳转链接不存在")
            finishWithAnimation()
        }
        url
    }
    /**
     * Set by either onReceivedError overload, cleared in onPageStarted, and read once progress
     * reaches 100.
     */
    private var hasLoadError: Boolean = false
    private var loaded: Boolean = false

    companion object {
        @JvmStatic
        fun <T : Activity> openUrl(currentAty: T, url: String) {
            val intent = Intent(currentAty, MeiTuanWebActivity::class.java)
            intent.putExtras(bundleOf(Pair("url", url)))
            (currentAty as? BaseActivity)?.startActivityWithAnimation(intent)
        }
    }


    override fun onDoTask(result: BaseResult<Any>) {
        super.onDoTask(result)
    }

    override fun createPresenter(): UsualContract.INonNetWorkPresenter {
        return NonNetWorkPresenter(this)
    }

    override fun initView() {
        config { darkFont = true }
        TitleBar.getTitleBar(this, "").setRightImage(R.mipmap.ic_web_stop_loading).setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            //按下返回事件后，再进行跳转
            onBackPressed()
        }

        findViewById<ImageView>(R.id.rightImage).singleClick {
            finishWithAnimation()
        }
        configLoading(findViewById<X5CustomWebView>(R.id.webView))

        // The posted block runs after initView returns, and inside it settings and both clients
        // are set before loadUrl, so the first load already uses them.
        findViewById<X5CustomWebView>(R.id.webView).post {
            configWebViewParameters()
            setWebViewClient()
            setWebChromeClient()
            //加载页面
            findViewById<X5CustomWebView>(R.id.webView).loadUrl(url)
        }

        // Pull-to-refresh is enabled only while the page sits at the top (scrollY of 0), so
        // pulling down inside a scrolled page scrolls the page instead; a null inner view compares
        // unequal to 0 and turns refresh off.
        findViewById<X5CustomWebView>(R.id.webView).onScrollListener = {
            log("onScrollListener ${findViewById<X5CustomWebView>(R.id.webView).view.scrollY}")
            findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(
                    findViewById<X5CustomWebView>(R.id.webView).view?.scrollY == 0
            )
        }

        // The reload comes back through onPageStarted and onProgressChanged, which call
        // finishRefresh.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            findViewById<X5CustomWebView>(R.id.webView).reload()
        }
    }


    /**
     * 设置 webView 相关的属性配置
     */
    private fun configWebViewParameters() {
        findViewById<X5CustomWebView>(R.id.webView).settings.let {
            //支持JS脚本
            it.javaScriptEnabled = true
            //支持javascript允许弹出多窗口
            it.javaScriptCanOpenWindowsAutomatically = true
            //设置支持内容访问的值
            it.allowContentAccess = true
            //支持内置缩放
            it.builtInZoomControls = true
            //支持 viewport 宽度
            it.useWideViewPort = true
            //是否需要支持多个窗口
            it.supportMultipleWindows = true
            //设置cache
            it.setAppCacheEnabled(true)
            //是否开启 Dom storage 功能 HTML5
            it.domStorageEnabled = true
            //启用定位
            it.setGeolocationEnabled(true)
            //设置缓存大小
            it.setAppCacheMaxSize(Long.MAX_VALUE)
            //设置支持插件
            it.pluginState = WebSettings.PluginState.ON
            // Each load bypasses the cache, even though app cache is switched on above.
            it.cacheMode = WebSettings.LOAD_NO_CACHE
        }
    }


    private fun setWebViewClient() {
        findViewById<X5CustomWebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                log("currrentUrl = $url")
                // HTTP and HTTPS return false so the web view loads them itself; any other scheme,
                // for example an app deep link, goes to the system as ACTION_VIEW and this screen
                // closes.
                return if (url.startsWith("http://") || url.startsWith("https://")) {
                    false
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivityWithAnimation(intent)
                        finishWithAnimation()
                    } catch (e: Throwable) {
                        toast("启动软件失败")
                        e.printStackTrace()
                    }
                    true
                }
            }

            // The request overload delegates to the string overload, so both callback forms apply
            // one rule.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return this.shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Cleared on each start so an error from an earlier load does not carry over to a
                // reload.
                hasLoadError = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                //do nothing
            }

            // This older overload has no frame information, so any reported error marks the load
            // as failed.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                hasLoadError = true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main frame failures count; a failed image or script leaves the page treated
                // as loaded.
                if (request.isForMainFrame) {
                    hasLoadError = true
                }
            }
        }
    }

    private fun setWebChromeClient() {
        findViewById<X5CustomWebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                title?.let {
                    // A blank title keeps the current one; this return leaves onReceivedTitle from
                    // inside let.
                    if (it.isBlank()) return
                    findViewById<TextView>(R.id.centerTitle).text = it
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the refresh ends with success equal to the inverse of hasLoadError,
                // refresh is re-enabled whatever the scroll position, and the loading layer shows
                // WebPagerErrorCallback or success.
                if (newProgress >= 100) {
                    findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(hasLoadError.not())
                    loaded = true
                    when (hasLoadError) {
                        true -> loadingService?.showCallback(WebPagerErrorCallback::class.java)
                        else -> loadingService?.showSuccess()
                    }
                }
            }
        }
    }

    /**
     * 页面关闭时停止加载并关闭JS执行
     */
    override fun finish() {
        // Runs before super.finish so the page stops loading and its scripts are disabled as the
        // screen closes.
        findViewById<X5CustomWebView>(R.id.webView).stopLoading()
        findViewById<X5CustomWebView>(R.id.webView).settings.javaScriptEnabled = false
        super.finish()
    }

    override fun onBackPressed() {
        // Back first steps through the web view's history; only when there is none left does the
        // screen close.
        if (findViewById<X5CustomWebView>(R.id.webView).canGoBack()) {
            findViewById<X5CustomWebView>(R.id.webView).goBack()
            return
        }
        finishWithAnimation()
    }
}
