/*
 * Initializes the Tencent X5 web engine as a startup task keyed "tencentX5", then applies TBS
 * settings.
 */
package com.aldevio.taobaoke.init

import android.app.Application
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.DelayIOTask
import com.tencent.smtt.sdk.QbSdk

/**
 *     Desc   : 腾讯X5内核初始化
 */
class TencentX5InitTask(application: Application) : DelayIOTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "tencentX5"
    }

    init {
        setExecutor(object : AbsTask.Executor {

            override fun execute() {

                // No callback is passed, so the outcome of the environment setup is not observed
                // here.
                QbSdk.initX5Environment(application, null)

                val map: MutableMap<String, Any> = mutableMapOf()
                // The map is built fresh on each run, and its single entry turns
                // use_dexloader_service off.
                map["use_dexloader_service"] = false
                QbSdk.initTbsSettings(map)
            }
        })
    }
}
