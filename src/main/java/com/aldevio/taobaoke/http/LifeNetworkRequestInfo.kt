/*
 * Gives the network library the Gson adapters registered for app types and the request headers: a
 * fixed device type and, while logged in, the saved token. The same map objects are returned on
 * every call.
 */
package com.aldevio.taobaoke.http

import android.util.ArrayMap
import com.aldevio.taobaoke.entity.CheckStringValue
import com.aldevio.taobaoke.entity.PhpImageUrl
import com.aldevio.taobaoke.entity.PhpTimeStamp
import com.aldevio.taobaoke.gson.BooleanTypeAdapter
import com.aldevio.taobaoke.gson.ImageCheckUrlTypeAdapter
import com.aldevio.taobaoke.gson.ImageUrlTypeAdapter
import com.aldevio.taobaoke.gson.PhpTimeStampTypeAdapter
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.INetworkRequestInfo
import com.google.gson.TypeAdapter

class LifeNetworkRequestInfo: INetworkRequestInfo {

    private val headerMap = ArrayMap<String, String>()
    private val typeAdapterMap = ArrayMap<Class<*>, TypeAdapter<*>>()

    init {
        // In Kotlin, Boolean::class.java is the primitive boolean class, so this adapter is
        // registered under the primitive type.
        typeAdapterMap[Boolean::class.java] = BooleanTypeAdapter()
        typeAdapterMap[PhpTimeStamp::class.java] = PhpTimeStampTypeAdapter()
        typeAdapterMap[PhpImageUrl::class.java] = ImageUrlTypeAdapter()
        typeAdapterMap[CheckStringValue::class.java] = ImageCheckUrlTypeAdapter()
        headerMap["XX-Device-Type"] = DEVICE_TYPE
    }

    companion object {
        private const val DEVICE_TYPE = "android"
    }

    override fun getGsonTypeAdapterMap(): ArrayMap<Class<*>, TypeAdapter<*>> {
        return typeAdapterMap
    }

    override fun isDebug(): Boolean {
        return false
    }

    /**
     * The shared header map is changed in place, so this method is synchronized to keep token
     * updates from interleaving. The token is re-read on every call, so a login or logout takes
     * effect on the next request.
     */
    @Synchronized
    override fun getRequestHeaderMap(): ArrayMap<String, String> {
        if (SavedData.getInstance().hasLoginIn()) {
            headerMap["XX-Token"] =SavedData.getInstance().token
        } else {
            headerMap.remove("XX-Token")
        }
        return headerMap
    }

    override fun loadingDuration(): Long {
        // Same 700 ms as Constants.loadingWaitTime, but written as a literal, so changing one does
        // not change the other.
        return 700
    }
}
