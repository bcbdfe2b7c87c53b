package com.raltevex.network.interceptor

import com.raltevex.network.INetworkRequestInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求加上 INetworkRequestInfo 提供的请求头
 */
class RequestInterceptor(private val networkRequestInfo: INetworkRequestInfo) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The map is read on every request, so header changes apply to the next call.
        networkRequestInfo.getRequestHeaderMap().forEach { (key, value) ->
            builder.header(key, value)
        }
        return chain.proceed(builder.build())
    }
}
