/*
 * Wraps the Alibaba Baichuan SDK: login authorisation, logout, and opening a URL in the Taobao
 * client with the user's relationId for rebate tracking. The object is also the trade callback
 * handed to every openByUrl call, so a failure from any open ends in the same toast. The short
 * openByUrl overload only fills the WebView arguments with nulls.
 */
package com.aldevio.taobaoke.util

import android.app.Activity
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.aldevio.taobaoke.ext.TAG
import com.aldevio.taobaoke.ext.toast
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback

/**
 * 阿里百川商业封装
 */
object AlibcUtil : AlibcTradeCallback {
    /**
     * 百川请求授权
     */
    fun applyAuth(success: () -> Unit, failure: () -> Unit) {
        // The SDK's code and user strings are dropped; callers only learn whether the login
        // succeeded or failed.
        AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {
            override fun onSuccess(i: Int, s: String?, s1: String?) {
                success()
            }

            override fun onFailure(i: Int, s: String?) {
                failure()
            }
        })
    }

    /**
     * 退出百川授权
     */
    fun logout() {
        val alibcLogin = AlibcLogin.getInstance()
        // Logout is only requested when the SDK reports a logged-in user.
        if (alibcLogin.isLogin) {
            alibcLogin.logout(object : AlibcLoginCallback {
                override fun onFailure(i: Int, s: String?) {

                }

                override fun onSuccess(i: Int, s: String?, s1: String?) {

                }
            })
        }
    }

    /**
     * 打开百川SDK
     */
    fun openByUrl(activity: Activity?, url: String) {
        // With no WebView or clients, nothing is embedded and the SDK handles the page itself.
        openByUrl(activity, null, url, null, null)
    }

    /**
     * 打开百川SDK
     */
    fun openByUrl(activity: Activity?, webView: WebView?, url: String, webViewClient: WebViewClient?, webChromeClient: WebChromeClient?) {
        val showParams = AlibcShowParams()
        //设置页面打开方式
        showParams.openType = OpenType.Native
        //指定手淘
        showParams.clientType = "taobao"
        //设置手淘失败时行为
        showParams.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD
        //设置跳转至手淘返回时跳转页面
        showParams.setBackUrl("scheme://com.aldevio.taoboake/back")
        //其他设置
        val trackParams = AlibcTaokeParams("", "", "")
        //增加自定义参数
        val customParams: MutableMap<String, String> = HashMap()
        // relationId is joined with '&', so url must already carry a query string. For example,
        // "item?id=1" with relationId 42 becomes "item?id=1&relationId=42".
        val trackUrl = "$url&relationId=${SavedData.getInstance().relationId}"
        Log.e(TAG, "openByUrl: ${activity == null}")
        // Passing this as the callback routes the result to onTradeSuccess or onFailure below.
        AlibcTrade.openByUrl(activity, "", trackUrl, webView, webViewClient, webChromeClient, showParams, trackParams, customParams, this)
    }


    override fun onTradeSuccess(tradeResult: AlibcTradeResult?) {

    }

    override fun onFailure(code: Int, msg: String?) {
        // Every failure shows the same toast; code and msg are not shown to the user.
        toast("操作失败，请稍后再试")
    }

}
