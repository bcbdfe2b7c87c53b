/*
 * Sets up process-wide state when the application starts and holds static helpers for app-wide
 * navigation. onCreate first stores the application in the companion's instance, then initializes
 * key-value storage, loading-state callbacks, list, update, network and web-view settings, and
 * finally the third-party SDKs. The companion's helpers read instance, so they must not run before
 * onCreate; reading it earlier throws UninitializedPropertyAccessException. The companion's init
 * block installs a default refresh header when the class is first loaded, which is before
 * onCreate.
 */
package com.aldevio.taobaoke.application

import android.app.Application
import android.content.Context
import android.content.Intent
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.aldevio.taobaoke.http.LifeNetworkRequestInfo
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.DevelopingCallback
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.loading.callback.WebPagerErrorCallback
import com.aldevio.taobaoke.ui.usual.LoginActivity
import com.aldevio.taobaoke.ui.usual.SplashActivity
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.CustomLoadMoreView
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.updateapputils.update.UpdateAppUtils
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.kepler.jd.Listener.AsyncInitListener
import com.kepler.jd.login.KeplerApiManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the later setup steps and the companion helpers can use the
        // application context.
        instance = this
        MMKV.initialize(this)
        // Registers each state callback type once for the whole process, with LoadingCallback as
        // the state shown by default; commit applies the configuration.
        Loading.begin()
            .addCallback(LoadingCallback::class.java)
            .addCallback(WebPagerErrorCallback::class.java)
            .addCallback(EmptyCallback::class.java)
            .addCallback(ServerErrorCallback::class.java)
            .addCallback(NetworkErrorCallback::class.java)
            .addCallback(LocalErrorCallback::class.java)
            .addCallback(FailureCallback::class.java)
            .addCallback(DevelopingCallback::class.java)
            .setDefaultCallback(LoadingCallback::class.java)
            .commit()
        // Sets the default load-more footer for adapters that use this module config.
        LoadMoreModuleConfig.defLoadMoreView = CustomLoadMoreView()
        UpdateAppUtils.init(this)
        NetworkContextWrapper.attachContext(this)
        LifeNetworkApi.setNetworkRequestInfo(LifeNetworkRequestInfo())
        // A null callback means the caller gets no notice when web-view kernel setup finishes.
        QbSdk.initX5Environment(this, null)
        val map = HashMap<String, Any>()
        map["use_dexloader_service"] = false
        // Settings are passed as a map, and the false value turns off the dexloader service
        // option.
        QbSdk.initTbsSettings(map)
        initSdk()
    }

    /**
     * Runs only when the agreement flag is true. Both SDK inits are asynchronous, so onCreate
     * returns before they finish and their results arrive only through the callbacks.
     */
    fun initSdk() {
        // 未同意协议时不初始化第三方sdk
        if (SavedData.instance.hasShowAgreement) {
            // 百川sdk初始化
            AlibcTradeSDK.asyncInit(this, object : AlibcTradeInitCallback {
                override fun onSuccess() {
                    log("alibc init success")
                    // 初始化百川登录
                    AlibcLogin.getInstance().init(object : AlibcLoginCallback {
                        override fun onFailure(code: Int, msg: String?) {
                        }

                        override fun onSuccess(code: Int, openId: String?, topAuthCode: String?) {
                        }
                    })
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    // A failure is only logged and never retried.
                    log("alibc init failure $errorCode $errorMsg")
                }
            })
            // 京东初始化
            KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY",
                "YOUR_KEPLER_APP_SECRET",
                object : AsyncInitListener {
                    // A failure is only logged, and onSuccess does nothing.
                    override fun onFailure() {
                        log("京东初始化失败")
                    }

                    override fun onSuccess() {
                    }
                })
        }
    }

    companion object {
        /**
         * Renaming the JVM getter keeps the generated accessor from clashing with the explicit
         * getInstance() below, since both would compile to the same signature.
         */
        @get:JvmName("instance")
        lateinit var instance: MyApp

        fun getInstance() = instance
        /**
         * Both sizes start at 0, and nothing in this class sets them.
         */
        var screenWidth = 0
        var screenHeight = 0

        /**
         * Runs when the companion is initialized, so every refresh layout created later uses a
         * ClassicsHeader by default.
         */
        init {
            // 默认下拉刷新头
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context: Context, _: RefreshLayout ->
                ClassicsHeader(context)
            })
        }

        /**
         * Synchronized makes concurrent calls run one at a time. By default it clears stored user
         * info before opening the login screen from the top activity.
         */
        @JvmStatic
        @Synchronized
        fun startLoginActivity(isClearUserInfo: Boolean = true) {
            if (isClearUserInfo) SavedData.instance.clearUserInfo()// 清除用户信息
            ActivityUtils.getTopActivity().run {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        /**
         * Walks the tracked activities from last to first and keeps any SplashActivity. It then
         * launches a new splash screen from the application context.
         */
        fun startSplashActivity() {// 关闭除SplashActivity外的所有activity，再打开SplashActivity
            ActivityUtils.getActivityList().apply {
                var index = size
                // The pre-decrement makes index run from size-1 down to 0, and an empty list skips
                // the loop.
                while (--index >= 0) {
                    get(index).apply {
                        if (this !is SplashActivity) {
                            finish()
                        }
                    }
                }
            }
            Intent(instance, SplashActivity::class.java).run {
                // Android requires NEW_TASK when an activity is started from a non-Activity
                // context such as the Application.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                instance.startActivity(this)
            }
        }

        // 退出应用
        @JvmStatic
        fun exit() {
            // Finishes every tracked activity, but this does not kill the process.
            ActivityUtils.getActivityList().forEach {
                it.finish()
            }
        }
    }

}
