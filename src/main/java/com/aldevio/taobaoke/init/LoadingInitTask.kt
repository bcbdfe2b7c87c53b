/*
 * Registers the page placeholder states with the Loading builder as a startup task keyed
 * "loading": eight callback classes are added, LoadingCallback is made the default, and commit
 * finishes the setup. No Application is needed, because the builder is handed classes rather than
 * instances.
 */
package com.aldevio.taobaoke.init

import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.DevelopingCallback
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.loading.callback.WebPagerErrorCallback
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.ApplicationCPUTask

/**
 *     Desc   : 页面占位初始化
 */
class LoadingInitTask : ApplicationCPUTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "loading"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {
                // The default named in setDefaultCallback is also the first class added to the
                // chain. commit is called last, after every addCallback call and the default have
                // been set.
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
            }
        })
    }
}
