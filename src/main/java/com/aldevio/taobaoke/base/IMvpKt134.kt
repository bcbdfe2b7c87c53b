/*
 * Converts a Throwable raised by a network call into a BaseResult with a code and a message, so an
 * Rx stream can emit a result instead of failing. apply prints the stack trace and makes an empty
 * BaseResult. It then picks the first case that matches: offline device, HTTP error, parse
 * failure, refused connection, TLS failure, timeout, and finally an unknown local error.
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
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class IMvpKt134<T, R> : Function<Throwable, R> {
    companion object {
        /**
         * No state is kept, so one instance typed with Any? can be shared by all streams and is
         * read from Java as a static field.
         */
        @JvmField
        val INSTANCE: IMvpKt134<Any?, Any?> = IMvpKt134()
    }

    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Reflection needs a public no-argument constructor on BaseResult; without it this line
        // throws inside the error mapping.
        val result = BaseResult::class.java.newInstance()
        when {
            // The connectivity check runs before any type test, so while offline every Throwable
            // becomes a network error.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            // HTTP codes not listed here are reported as a server error too.
            it is HttpException -> when (it.code()) {
                401, 408, 500, 403, 404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
            // Uses android.net.ParseException, not java.text; JSON and parse errors get the local
            // code, not the server code.
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // Unchecked since R is erased; R has to be BaseResult or a supertype, or the failure shows
        // up at the caller's use of the value.
        return result as R
    }
}
