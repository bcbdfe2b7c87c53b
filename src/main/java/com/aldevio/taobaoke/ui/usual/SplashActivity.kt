/*
 * Shows a full-screen splash that stores the screen size in MyApp, then after 1500 ms or a tap
 * opens the guide or the main screen depending on the saved flag.
 */
package com.aldevio.taobaoke.ui.usual

import android.content.Intent
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.canClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData

/**
 * 闪屏页
 */
@ContentView(R.layout.activity_splash)
class SplashActivity : BaseActivity() {

    override fun initView() {
        config { fullScreen = true }

        // Screen size is stored in static MyApp fields for later screens to read.
        MyApp.screenWidth = DimenUtils.getScreenWidth(this)
        MyApp.screenHeight = DimenUtils.getScreenHeight(this)
        handler.postDelayed({ gotoMainActivity() }, 1500)
    }

    fun onClick(view: View) {
        if (view.canClick(false)) {
            gotoMainActivity()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The splash is not finished when navigating, so coming back to it ends it and it is not
        // shown again.
        finish()
    }

    /**
     * 跳转到mainActivity
     */
    private fun gotoMainActivity() {
        // Defaults to the guide; only a saved hasShowGuid flag sends the user straight to
        // MainActivity.
        var gotoActivity: Class<*> = GuideActivity::class.java
        if (SavedData.getInstance().hasShowGuid) {
            gotoActivity = MainActivity::class.java
        }
        startActivity(Intent(this, gotoActivity))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
