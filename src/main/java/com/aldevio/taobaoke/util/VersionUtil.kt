/*
 * Reads an installed package's versionCode by name and returns 0 when the package manager throws
 * NameNotFoundException.
 */
package com.aldevio.taobaoke.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * description: 应用版本工具类
 */
object VersionUtil {

    /**
     * 获取已安装应用的versionCode，未安装时返回0
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context, packageName: String): Int = try {
        context.packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}
