/*
 * Receives external scheme launches, shows the launcher icon as the window's left icon, and logs
 * onCreate and onStop without handling the incoming data.
 */
package com.aldevio.taobaoke.ui.usual

import android.app.Activity
import android.os.Bundle
import android.view.Window
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.log

/**
 * 接收外部scheme的activity
 */
class SchemeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_LEFT_ICON)
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher)
        log("onCreate")
    }

    override fun onStop() {
        super.onStop()
        log("onStop")
    }
}
