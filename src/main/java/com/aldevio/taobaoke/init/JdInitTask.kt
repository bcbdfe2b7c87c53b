/*
 * Starts the JD Kepler SDK asynchronously as a startup task keyed "jd", passing the application
 * along with an app key string and a secret string. Only failure has an effect, writing a log
 * line; success is ignored.
 */
package com.aldevio.taobaoke.init

import android.app.Application
import com.aldevio.taobaoke.ext.log
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.DelayIOTask
import com.kepler.jd.Listener.AsyncInitListener
import com.kepler.jd.login.KeplerApiManager

/**
 *     Desc   : 京东初始化
 */
class JdInitTask(application: Application) : DelayIOTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "jd"
    }


    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                KeplerApiManager.asyncInitSdk(
                    application,
                    "YOUR_JD_APP_KEY",
                    "YOUR_JD_APP_SECRET",
                    object : AsyncInitListener {
                        override fun onSuccess() {}

                        // The listener gives no error detail, so the log carries only a fixed
                        // message.
                        override fun onFailure() {
                            log("京东初始化失败")
                        }
                    })
            }
        })
    }
}
