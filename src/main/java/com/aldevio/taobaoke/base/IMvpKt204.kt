/*
 * Converts a Throwable from a request into a BaseResult error object, letting the failure travel
 * downstream as a regular value. It first asks whether the network is available. If it is not, the
 * result is a network error regardless of the throwable. Otherwise an if-else chain on the
 * throwable's type, with a nested when on the HTTP status code, sets code and msg, and the first
 * match wins. Having no state, one shared INSTANCE serves all callers.
 */
package com.aldevio.taobaoke.base

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.HttpException

class IMvpKt204 <T,R>: io.reactivex.functions.Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): R {

        // Printed unconditionally, before any classification happens.
        throwable.printStackTrace()
        var result: BaseResult<*>? = null
        val errorType = BaseResult::class.java
        // A fresh BaseResult comes from its no-argument constructor each time. Reflection failures
        // propagate as the declared IllegalAccessException or InstantiationException.
        result = errorType.newInstance()
        // The offline check takes priority: a ConnectException thrown with no network yields
        // NETWORK_ERROR_CODE, not the connection-failed message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (throwable is HttpException)
                // Any status code outside these groups is reported as a server error too.
                when (throwable.code()) {
                    401 ,//HTTP 401错误
                    408, //HTTP 408错误
                    500, //HTTP 500错误
                    403, //HTTP 403错误
                    404 //HTTP 404错误

                    -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, //HTTP 502错误
                    503, //HTTP 503错误
                    504    //HTTP 504错误

                    -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    else -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
            else if (throwable is JsonParseException
                    || throwable is org.json.JSONException
                    || throwable is ParseException
                    || throwable is MalformedJsonException) {

                // Parsing problems are treated as local failures, the same code the unknown-error
                // fallback uses.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (throwable is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
                // Both timeout types below give SERVER_ERROR_CODE with the same timeout message.
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else if (throwable is java.net.SocketTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // Generic R is erased, so no runtime check happens here and the caller gets a BaseResult.
        return  result as R
    }

    companion object {
        /**
         * Exposed as a static field on the outer class for Java callers.
         */
        @JvmField
        val INSTANCE = IMvpKt204<Any?, Any?>()
    }

}
