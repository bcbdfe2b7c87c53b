/*
 * Reports whether an active network is connected, returning false when the connectivity service is
 * unavailable or no network is active.
 */
package com.raltevex.network.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
