/*
 * Starts the Alibaba Baichuan trade SDK asynchronously as a startup task keyed "alibc", and
 * initializes Baichuan login only after that start reports success. A failed start is logged,
 * while the login callbacks do nothing with either outcome.
 */
package com.aldevio.taobaoke.init

import android.app.Application
import com.aldevio.taobaoke.ext.log
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.DelayIOTask

/**
 *     Desc   : 阿里百川初始化
 */
class AlibcInitTask(application: Application) : DelayIOTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "alibc"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                AlibcTradeSDK.asyncInit(
                    application,
                    object : AlibcTradeInitCallback {
                        override fun onSuccess() {
                            log("alibc init success")
                            // Nested in onSuccess, so login setup never runs before the SDK start
                            // completes, and it is skipped entirely if asyncInit fails.
                            AlibcLogin.getInstance()
                                .init(object : AlibcLoginCallback {
                                    override fun onFailure(p0: Int, p1: String?) {}

                                    override fun onSuccess(
                                        p0: Int,
                                        p1: String?,
                                        p2: String?
                                    ) {
                                    }
                                })
                        }

                        // Both values are logged as they arrive; a null p1 prints as "null"
                        // through the string template.
                        override fun onFailure(p0: Int, p1: String?) {
                            log("alibc init failure $p0 $p1")
                        }
                    })
            }
        })
    }
}
