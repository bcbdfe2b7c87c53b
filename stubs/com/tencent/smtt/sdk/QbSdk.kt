// Stand-in for Tencent X5 (com.tencent.smtt), the X5 browser core: it can't be had here, so pages load in
// android.webkit. Initialising tells the callback that the X5 core is not in use.
package com.tencent.smtt.sdk

import android.content.Context

object QbSdk {

    interface PreInitCallback {
        fun onCoreInitFinished()

        fun onViewInitFinished(isX5: Boolean)
    }

    private val settings = HashMap<String, Any>()

    @JvmStatic
    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        callback?.onCoreInitFinished()
        callback?.onViewInitFinished(false)
    }

    /** Keeps the settings; android.webkit has none of the X5 core's. */
    @JvmStatic
    fun initTbsSettings(settings: Map<String, Any>) {
        this.settings.putAll(settings)
    }
}
