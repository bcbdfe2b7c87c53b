/*
 * Converts a request failure into a BaseResult so that an RxJava stream can carry the error as an
 * ordinary item. apply tests network availability first and then the exception class, in order,
 * and the first branch that matches fills in code and msg. Missing network gives
 * NETWORK_ERROR_CODE, server-side, connection, TLS and timeout problems give SERVER_ERROR_CODE,
 * and parse or unknown errors give LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.base

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.functions.Function

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class ErrorToResultMapper3<T, R> : Function<Throwable, R> {
    companion object {

        /**
         * Since nothing is stored per call, this single instance can be reused, and callers cast
         * it to the R they need.
         */
        val INSTANCE: ErrorToResultMapper3<*, *> = ErrorToResultMapper3<Any, Any>()

    }

    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // This needs BaseResult to have an accessible no-argument constructor, or reflection
        // throws here.
        val result = BaseResult::class.java.newInstance()
        when {
            // Checked first: with no network, an HTTP 404 or a parse error alike yields
            // NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> {
                // Status codes outside both lists are reported as a server error too.
                when (it.code()) {
                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_NOT_FOUND -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    else -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                }
            }
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is javax.net.ssl.SSLHandshakeException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            it is java.net.SocketTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                // Types not listed above, for example an IllegalStateException, end up as a local
                // error.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // This is an unchecked cast, so if R is not a BaseResult type the failure shows up later
        // at the caller.
        return result as R
    }
}
