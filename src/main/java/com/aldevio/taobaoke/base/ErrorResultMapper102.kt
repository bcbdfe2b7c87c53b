/*
 * Builds a BaseResult describing a stream error, with an error code and a message meant for
 * display, as a Function<Throwable, R>. Whether the network is reachable is decided first; only
 * when it is does the Throwable's type choose among HTTP, parse, connect, SSL and timeout
 * branches. Parse failures and unmatched throwables give LOCAL_ERROR_CODE, and the remaining
 * online branches give SERVER_ERROR_CODE.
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

class ErrorResultMapper102<T, R : Any> : Function<Throwable, R> {


    companion object {
        /**
         * One instance serves every caller since the mapper has no fields to share.
         */
        @JvmField
        val INSTANCE: ErrorResultMapper102<Any, Any> = ErrorResultMapper102()
    }


    override fun apply(t: Throwable): R {
        t.printStackTrace()
        // Reflection needs BaseResult to expose a no-argument constructor; the instance is always
        // exactly BaseResult.
        var result = BaseResult::class.java.newInstance()

        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            when(t.code()) {
                // Whatever the status code, the result carries SERVER_ERROR_CODE and the same
                // text, so 403 and 504 are indistinguishable to the caller.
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
        } else if (t is JsonParseException ||
                t is JSONException ||
                t is ParseException ||
                t is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (t is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            // Both timeout types produce the same code and message.
            result.msg = "连接超时~"
        } else if (t is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }

        // An unchecked cast: a plain BaseResult is returned as R without any runtime check.
        return result as R

    }

}
