/*
 * Builds Retrofit service proxies for one base URL. Both Retrofit instances share one lazily built
 * OkHttpClient and Gson. get uses the instance with the RxJava2 call adapter, and create uses the
 * one without it. setNetworkRequestInfo must run before the first get or create, because Gson
 * reads the type adapters only once, on first use, and later calls cannot change it.
 */
package com.raltevex.network

import com.raltevex.network.interceptor.RequestInterceptor
import com.raltevex.network.interceptor.ResponseInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class NetworkApi(private val baseUrl: String) {

    /**
     * Null until setNetworkRequestInfo runs; while null, Gson is built with no extra adapters.
     */
    internal var networkRequestInfo: INetworkRequestInfo? = null
    internal var requestInterceptor: RequestInterceptor? = null
    internal var responseInterceptor: ResponseInterceptor? = null

    /**
     * 加载等待时长
     */
    var loadingDuration: Long = 500

    fun setNetworkRequestInfo(networkRequestInfo: INetworkRequestInfo) {
        this.networkRequestInfo = networkRequestInfo
        requestInterceptor = RequestInterceptor(networkRequestInfo)
        responseInterceptor= ResponseInterceptor()
        // Replaces the default 500 with the value from the info, whose own default is also 500.
        this.loadingDuration = networkRequestInfo.loadingDuration()
    }

    /**
     * 获取Retrofit对象
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Same setup as retrofit but without the RxJava2 adapter, so its service methods cannot return
     * RxJava2 types.
     */
    private val useJetPackRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * 获取OKHttp
     */
    private val okHttpClient: OkHttpClient by lazy {
        createOkHttpClient(this)
    }


    private val gson: Gson by lazy {
        val builder = GsonBuilder()
        // Each class-to-adapter pair is registered on the builder before create, so it applies to
        // both Retrofit instances.
        networkRequestInfo?.getGsonTypeAdapterMap()?.apply {
            this.forEach { (key, value) ->
                builder.registerTypeAdapter(key, value)
            }
        }
        builder.create()
    }

    /**
     * 打印Http请求的内容
     */
    abstract fun logHttpRequestContent(string: String)

    fun <T> get(clazz: Class<T>) = retrofit.create(clazz)

    fun <T> create(clazz: Class<T>) = useJetPackRetrofit.create(clazz)
}
