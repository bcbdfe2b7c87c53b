/*
 * Logs each request's URL, its response code and the milliseconds spent in the rest of the chain,
 * for example "... 200 in 153 ms", under the OkHttp tag.
 */
package com.raltevex.network.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 记录每个请求的耗时
 */
class ResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestTime = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        Log.d("OkHttp", "${chain.request().url} ${response.code} in ${System.currentTimeMillis() - requestTime} ms")
        return response
    }
}
