/*
 * Sets global defaults for several libraries in one startup task keyed "other": the default
 * load-more view for the adapter library, the update utility, the network context and the network
 * request info.
 */
package com.aldevio.taobaoke.init

import android.app.Application
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.aldevio.taobaoke.http.LifeNetworkRequestInfo
import com.aldevio.taobaoke.widget.CustomLoadMoreView
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.updateapputils.update.UpdateAppUtils
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.briralin.android.lib.smart_start.obj.AbsTask
import com.briralin.android.lib.smart_start.obj.ApplicationCPUTask

/**
 *     Desc   : 加载更多、更新、网络初始化
 */
class OtherInitTask(application: Application) : ApplicationCPUTask(TASK_KEY) {

    companion object {
        const val TASK_KEY = "other"
    }

    init {
        setExecutor(object : AbsTask.Executor {
            override fun execute() {

                // This is a static default, so it applies to load-more views across the app rather
                // than to a single list.
                LoadMoreModuleConfig.defLoadMoreView = CustomLoadMoreView()

                UpdateAppUtils.init(application)
                NetworkContextWrapper.attachContext(application)
                LifeNetworkApi.setNetworkRequestInfo(LifeNetworkRequestInfo())
            }
        })
    }
}
