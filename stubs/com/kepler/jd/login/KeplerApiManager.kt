// Stand-in for JD Kepler (com.kepler.jd), a service that can't run here: initialising succeeds; opening a JD page
// needs the JD app, which is not installed, so it reports NO_JD_APP with the page's url (the app then hands the
// url to whatever views it).
package com.kepler.jd.login

import android.content.Context
import com.kepler.jd.Listener.AsyncInitListener
import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.sdk.bean.KeplerAttachParameter

object KeplerApiManager {
    const val NO_JD_APP = 3

    @JvmStatic
    fun asyncInitSdk(context: Context, appKey: String, appSecret: String, listener: AsyncInitListener) {
        listener.onSuccess()
    }

    @JvmStatic
    fun getWebViewService() = this

    fun openAppWebViewPage(context: Context, url: String, parameter: KeplerAttachParameter, action: OpenAppAction) {
        action.onStatus(NO_JD_APP, url)
    }
}
