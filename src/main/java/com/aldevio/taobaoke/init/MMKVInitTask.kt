/*
 * Initializes MMKV with the application as a startup task keyed "mmkv". The only work is that one
 * call, made when the task's executor runs.
 */
package com.aldevio.taobaoke.init

import android.app.Application
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.ApplicationCPUTask
import com.tencent.mmkv.MMKV

/**
 *     Desc   : MMKV 初始化
 */
class MMKVInitTask(application: Application) : ApplicationCPUTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "mmkv"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                MMKV.initialize(application)
            }
        })
    }
}
