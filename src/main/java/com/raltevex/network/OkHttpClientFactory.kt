/*
 * Builds an OkHttpClient from a NetworkApi. It adds the request and response interceptors when
 * they are set, and a logging interceptor in debug mode.
 */
package com.raltevex.network

import okhttp3.OkHttpClient
import okio.Buffer

/**
 * 按 NetworkApi 的配置创建 OkHttpClient：请求头、响应拦截，调试模式下打印请求内容
 */
fun createOkHttpClient(networkApi: NetworkApi): OkHttpClient {
    val builder = OkHttpClient.Builder()
    networkApi.requestInterceptor?.let { builder.addInterceptor(it) }
    networkApi.responseInterceptor?.let { builder.addInterceptor(it) }
    if (networkApi.networkRequestInfo?.isDebug() == true) {
        // This interceptor is added last, so it runs after the request interceptor and logs the
        // headers that one added. A request without a body logs an empty body.
        builder.addInterceptor { chain ->
            val request = chain.request()
            val body = Buffer().also { request.body?.writeTo(it) }.readUtf8()
            networkApi.logHttpRequestContent("${request.method} ${request.url}\n${request.headers}$body")
            chain.proceed(request)
        }
    }
    return builder.build()
}
