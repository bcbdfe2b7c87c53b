/*
 * Converts any Throwable from a request into a BaseResult with a code and a message shown to the
 * user, for use with onErrorReturn. The checks run in a fixed order: device connectivity first,
 * then HttpException, parse errors, connection failure, TLS handshake and the two timeouts, with a
 * local-error fallback at the end. Each call builds a new result, so this singleton keeps no state
 * between calls.
 */
package com.aldevio.taobaoke.presenter.life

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

object DrawbackErrorResultMapper : Function<Throwable, BaseResult<Any>> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(t: Throwable): BaseResult<Any> {

        // The trace is printed for every error, including the offline case below.
        t.printStackTrace()
        // Reflection needs BaseResult to have an accessible no-arg constructor. If that fails, the
        // declared IllegalAccessException or InstantiationException is thrown.
        val baseResult = BaseResult::class.java.newInstance() as BaseResult<Any>
        // Connectivity takes precedence over the error type. For example, a SocketTimeoutException
        // while offline still yields NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
            return baseResult
        }
        if (t is HttpException) {
            val httpException = t as HttpException?
            when (httpException!!.code()) {
                // All three branches set the same code and message, so a 404 and a 503 produce
                // identical results.
                401, 408, 500, 403, 404 -> {

                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                    return baseResult
                }

                502, 503, 504 -> {

                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                    return baseResult
                }
                else -> {

                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                    return baseResult
                }
            }

        } else if (t is JsonParseException
            || t is JSONException
            || t is ParseException
            || t is MalformedJsonException
        ) {
            // Malformed response data counts as a local error, not a server error.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "数据解析失败~"
            return baseResult
        } else if (t is ConnectException) {

            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接失败~"
            return baseResult
        } else if (t is javax.net.ssl.SSLHandshakeException) {

            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "证书验证失败~"
            return baseResult
        } else if (t is ConnectTimeoutException) {

            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
            return baseResult
        } else if (t is java.net.SocketTimeoutException) {

            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
            return baseResult
        } else {
            // Any unmatched type, such as a NullPointerException, gets LOCAL_ERROR_CODE.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "未知错误~"
            return baseResult
        }

        // Not reached: an HttpException whose status matches neither group returns via else.
        return baseResult
    }
}
