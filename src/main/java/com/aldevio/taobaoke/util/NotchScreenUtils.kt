/*
 * Reports how far a notch or display cutout reaches into the top of the screen, in pixels, and
 * offers per-vendor checks for whether a notch exists. getNotchHeight picks its source by API
 * level: on 9.0 and later it reads the cutout from an Activity's window insets, and on 8.x it
 * checks the ROM vendor and, for Huawei alone, queries a vendor class through reflection. The
 * reflective helpers catch every exception and fall back to false or 0, so a device without the
 * vendor class counts as having no notch.
 */
package com.aldevio.taobaoke.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.Window
import com.aldevio.taobaoke.application.MyApp
import com.blankj.utilcode.util.RomUtils
import kotlin.jvm.JvmStatic

object NotchScreenUtils {

    //  通用获取刘海屏尺寸
    @JvmStatic
    fun getNotchHeight(context: Context): Int {
        // Stays 0 for a non-Activity context, for insets not yet available, below 8.0, and for
        // every 8.x vendor branch except Huawei.
        var result = 0
        //  Android P 既 9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (context is Activity) {
                val window: Window = context.getWindow()
                val decorView = window.decorView
                // rootWindowInsets is null until the decor view is attached to a window, so
                // calling this too early, for example in onCreate, returns 0.
                decorView.rootWindowInsets?.let { insets ->
                    insets.displayCutout?.let { displayCutout ->
                        //  获取刘海屏高度
                        result = displayCutout.safeInsetTop
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //  android  8.0.0
            when {
                //  华为
                RomUtils.isHuawei() -> {
                    if (isHuaWeiNotch()) {
                        // The height lookup runs only after the presence check returns true.
                        result = getHuaWeiNotchHeight()
                    }
                }
                //  OPPO
                RomUtils.isOppo() -> {

                }
                //  VIVO
                RomUtils.isVivo() -> {

                }

                //  小米
                RomUtils.isXiaomi() -> {

                }

            }
        }
        return result
    }

    //  判断是否刘海屏
    fun isMiUINotch(): Boolean {
        return false
    }

    //  判断是否刘海屏
    fun isVivoNotch(): Boolean {
        var ret = false
        try {
            val cl = javaClass.classLoader
            val FtFeature = cl.loadClass("com.util.FeFeature")
            val hasNotch = FtFeature.getMethod("isFeature", Int::class.javaPrimitiveType)
            // The method is invoked with the class object as receiver and the result is cast to
            // Boolean; any failure, including the class not loading, leaves false.
            ret = hasNotch.invoke(FtFeature, 0x00000020) as Boolean
        } catch (e: Exception) {
        }
        return ret
    }

    //  判断是否刘海屏
    fun isOppoNotch(): Boolean {
        // Uses the application instance's package manager, so MyApp must already be initialised;
        // the result is true only if that feature string is declared.
        return MyApp.getInstance().packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    //  判断是否刘海屏
    fun isHuaWeiNotch(): Boolean {
        var ret = false
        try {
            val cl = javaClass.classLoader
            val HWNOTCHSIZEUTIL = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HWNOTCHSIZEUTIL.getMethod("hasNotchInScreen")
            ret = get.invoke(HWNOTCHSIZEUTIL) as Boolean
        } catch (e: Exception) {
        }
        return ret
    }

    //  获取华为刘海屏高度
    fun getHuaWeiNotchHeight():Int{
        var notchHeight = 0
        try {
            val cl = javaClass.classLoader
            val HWNOTCHSIZEUTIL = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HWNOTCHSIZEUTIL.getMethod("getNotchSize")
            // Element 1 of the returned array is taken as the height; a failed lookup, or an array
            // with fewer than two entries, throws and is caught, leaving 0.
            notchHeight = (get.invoke(HWNOTCHSIZEUTIL) as IntArray)[1]
        } catch (e: Exception) {
            Log.e("test", "getNotchSize Exception")
        }
        return notchHeight
    }
}
