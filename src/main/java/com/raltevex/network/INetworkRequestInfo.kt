/*
 * Settings a caller hands to NetworkApi.setNetworkRequestInfo: Gson adapters, request headers, a
 * debug flag and a loading duration.
 */
package com.raltevex.network

import android.util.ArrayMap
import com.google.gson.TypeAdapter

interface INetworkRequestInfo {

    /**
     *  获取Gson的TypeAdapter的键值对
     */
    fun getGsonTypeAdapterMap(): ArrayMap<Class<out Any>, TypeAdapter<out Any>>

    /**
     * 获取添加的请求头键值对
     */
    fun getRequestHeaderMap(): ArrayMap<String, String>

    /**
     * 是否为调试模式
     */
    fun isDebug(): Boolean

    /**
     * Default copied into NetworkApi.loadingDuration unless an implementer overrides it.
     */
    fun loadingDuration(): Long = 500L
}
