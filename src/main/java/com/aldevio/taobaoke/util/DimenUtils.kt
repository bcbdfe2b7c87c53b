package com.aldevio.taobaoke.util

import android.content.Context
import android.util.TypedValue
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * description: 尺寸转换工具类
 */
object DimenUtils {

    /**
     * dp转px，按context当前的density换算（BaseActivity会改density），四舍五入取整
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * sp转px，画笔和文字大小要用Float，所以不取整
     */
    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics)

    /**
     * 状态栏高度(px)
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = BarUtils.getStatusBarHeight()

    /**
     * 屏幕宽度(px)
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = ScreenUtils.getScreenWidth()

    /**
     * 屏幕高度(px)
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int = ScreenUtils.getScreenHeight()
}
