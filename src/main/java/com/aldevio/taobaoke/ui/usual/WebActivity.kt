/*
 * Shows a web page in a WebView inside a pull-to-refresh container, taking the address from the
 * "url" extra that openUrl puts on the intent. initView sets up the title bar, loading layer and
 * both WebView clients, and initData then loads the address, so the clients are in place before
 * the first request. The WebViewClient keeps http and https pages in the WebView, except payment
 * pages, which it reloads with a Referer header, and hands other schemes to installed apps through
 * ACTION_VIEW intents. hasLoadError is cleared when a page starts, set by main-frame errors, and
 * read when progress reaches 100 to choose between the error layer and the content.
 */
package com.aldevio.taobaoke.ui.usual

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.core.os.bundleOf

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.WebPagerErrorCallback
import com.aldevio.taobaoke.presenter.NonNetWorkPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.AppUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_web.*

@ContentView(R.layout.activity_web)
class WebActivity : MvpActivity<UsualContract.INonNetWorkPresenter>(), UsualContract.INonNetWorkView {

    override fun onDoTask(result: BaseResult<Any>) {
        super.onDoTask(result)
    }

    override fun createPresenter(): UsualContract.INonNetWorkPresenter {
        return NonNetWorkPresenter(this)
    }

    // Cleared in onPageStarted and set in onReceivedError. It is read once progress hits 100 to
    // end the refresh and pick the loading callback.
    private var hasLoadError = false
    // A missing or blank extra shows a toast and starts finishing the activity, but the lazy block
    // still returns that value to its caller.
    private val url: String? by lazy {
        val url = intent.getStringExtra("url")
        if (url.isNullOrBlank()) {
            toast("跳转链接不存在")
            finishWithAnimation()
        }
        return@lazy url
    }
    private val pddReferer = "https://mobile.yangkeduo.com/"
    private val vipReferer = "https://m.vip.com/"
    // Starts as pddReferer. It is reassigned whenever a navigated URL contains either host, so a
    // later payment page is sent the referer of whichever of the two hosts was seen last.
    private var referer = pddReferer

    companion object {
        @JvmStatic
        fun <T : Activity> openUrl(currentAty: T, url: String) {
            currentAty.startActivity(Intent(currentAty, WebActivity::class.java)
                    .putExtras(bundleOf("url" to url)))
        }
    }

    override fun initView() {

        config {
            it.darkFont = true
        }
        // The title starts empty and is filled by onReceivedTitle.
        TitleBar.getTitleBar(this, "")
                .setRightImage(R.mipmap.ic_web_stop_loading)
                .setStatusColor(Color.TRANSPARENT)

        // The left image goes through onBackPressed, so it steps back through WebView history
        // before closing. The right image closes the page at once.
        findViewById<ImageView>(R.id.leftImage).singleClick { onBackPressed() }
        findViewById<ImageView>(R.id.rightImage).singleClick { finishWithAnimation() }

        configLoading(webView)

        webView.apply {
            settings.apply {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                javaScriptEnabled = true
                domStorageEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lets HTTPS pages load some HTTP subresources. The setting only exists from
                    // Lollipop on.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }

            webViewClient = object : WebViewClient() {
                // Returning false lets the WebView load the URL itself, while true means the code
                // has handled it. For example, an https page outside the payment host returns
                // false and loads normally, while a custom-scheme link matching no named prefix
                // falls to the final branch.
                override fun shouldOverrideUrlLoading(view: WebView, currrentUrl: String): Boolean {
                    log("currrentUrl = $currrentUrl")
                    // The referer checks run before the scheme checks, so any navigation, web or
                    // app link, can change the stored referer.
                    if (currrentUrl.contains("mobile.yangkeduo.com")) {
                        referer = pddReferer
                    } else if (currrentUrl.contains("m.vip.com")) {
                        referer = vipReferer
                    }
                    if (currrentUrl.startsWith("http://") || currrentUrl.startsWith("https://")) {
                        //微信h5支付
                        if (currrentUrl.contains("wx.tenpay.com")) {
                            // When the package is installed, the page is loaded again with the
                            // stored Referer header. In both cases true stops the WebView's own
                            // load of the original request.
                            if (AppUtils.isAppInstalled("com.tencent.mm")) {
                                val map = HashMap<String, String>()
                                map.put("Referer", referer)
                                view.loadUrl(currrentUrl, map)
                            } else {
                                view.stopLoading()
                                toast("您未安装微信")
                            }
                            return true
                        }
                        return false
                    }

                    //处理微信支付
                    if (currrentUrl.startsWith("weixin://wap/pay")) {
                        // If the package is missing, nothing is started and no toast is shown, but
                        // true is still returned, so the link is not loaded.
                        if (AppUtils.isAppInstalled("com.tencent.mm")) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(currrentUrl)
                            startActivityWithAnimation(intent)
                        }

                    } else if (currrentUrl.startsWith("alipay:") || currrentUrl.startsWith("alipays:") || currrentUrl.contains("alipayclient")) {
                        if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(currrentUrl)
                            startActivityWithAnimation(intent)
                        } else {
                            // Stopping the load and returning true keeps the WebView on its
                            // current page.
                            view.stopLoading()
                            toast("您未安装支付宝")
                        }

                    } else if (currrentUrl.startsWith("pinduoduo://com.xunmeng.pinduoduo/")) {
                        // After launching the app, this activity also finishes. If the app is
                        // absent, nothing happens and the link is still swallowed.
                        if (AppUtils.isAppInstalled("com.xunmeng.pinduoduo")) {
                            startActivityWithAnimation(Intent(Intent.ACTION_VIEW, Uri.parse(currrentUrl)))
                            finishWithAnimation()
                        }
                    } else if (currrentUrl.startsWith("vipshop://")) {
                        if (AppUtils.isAppInstalled("com.achievo.vipshop")) {
                            startActivityWithAnimation(Intent(Intent.ACTION_VIEW, Uri.parse(currrentUrl)))
                            finishWithAnimation()
                        }
                    } else {
                        // Any Throwable raised while starting the intent is caught and reported by
                        // toast. finishWithAnimation is then skipped, so the page stays open.
                        try {
                            startActivityWithAnimation(Intent(Intent.ACTION_VIEW, Uri.parse(currrentUrl))
                                    .addCategory(Intent.CATEGORY_BROWSABLE))
                            finishWithAnimation()
                        } catch (e: Throwable) {
                            toast("启动软件失败")
                            e.printStackTrace()
                        }
                    }
                    // Every URL that is not http or https ends here, so the WebView never tries to
                    // load custom schemes itself.
                    return true
                }

                // Forwards the string form of the request URL, so both overloads share one rule
                // set.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    return shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Clears the flag for each new page, so an earlier error doesn't mark a later
                    // successful reload as failed.
                    hasLoadError = false
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    hasLoadError = true
                }

                // Unlike the older overload, this one ignores subresource failures such as a
                // broken image.
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (request.isForMainFrame) {
                        hasLoadError = true
                    }
                }
            }

            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    if (!title.isNullOrBlank()) {
                        // Blank titles are skipped, so the last real title stays.
                        centerTitle.text = title
                    }
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Example: a main-frame error at 40% leaves hasLoadError true at 100, so
                    // finishRefresh gets false and the error callback is shown. Without an error,
                    // the success view is shown.
                    if (newProgress >= 100) {
                        srl.setEnableRefresh(true)
                        srl.finishRefresh(!hasLoadError)
                        loaded = true
                        if (hasLoadError) {
                            loadingService?.showCallback(WebPagerErrorCallback::class.java)
                        } else {
                            loadingService?.showSuccess()
                        }
                    }
                }
            }
        }

        srl.setOnRefreshListener {
            // A reload fires onPageStarted again, which clears hasLoadError before progress
            // reaches 100.
            webView.reload()
        }

    }

    // Set only in onProgressChanged once a load reaches 100.
    private var loaded = false

    override fun initData() {
        super.initData()
        // The lazy url is first resolved here, so a missing extra shows its toast at this point.
        webView.loadUrl(url)
    }

    override fun finish() {
        // Stops the load and turns off JavaScript before finishing, so the page does no further
        // work while the activity closes.
        webView.stopLoading()
        webView.settings.javaScriptEnabled = false
        super.finish()
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finishWithAnimation()
        }
    }
}
