/*
 * Converts a Throwable from a request stream into a BaseResult error with a code and message, so
 * the stream can end on a normal value. Connectivity is tested first, and then the exception is
 * matched by type in order. Because the class holds no state, one shared INSTANCE can be reused by
 * every caller.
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

class ErrorResultMapper123<T, R> : Function<Throwable, R> {

    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // This needs a reachable no-argument BaseResult constructor; reflective failures here are
        // why apply declares IllegalAccessException and InstantiationException.
        val result = BaseResult::class.java.newInstance() as BaseResult<*>
        // The network check overrides everything else: a SocketTimeoutException raised while
        // offline still yields NETWORK_ERROR_CODE, not the timeout message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            //请求失败的状态码异常(如：http status code = 504 (Gateway Time-out))
            when (it.code()) {

                // Statuses in neither branch, such as 400, are reported as a server error too.
                401,408,500,403,404 -> {
                    //未知错误  服务器异常
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502,503, 504 -> {
                    //服务器异常
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    //服务器异常
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }

        } else if (it is JsonParseException
            || it is JSONException
            || it is ParseException
            || it is MalformedJsonException
        ) {
            //解析数据异常
            result.code = BaseResult.LOCAL_ERROR_CODE
            // Parse failures and the final fallback use LOCAL_ERROR_CODE. Every connection,
            // certificate and timeout case below uses SERVER_ERROR_CODE.
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"

        } else if (it is SSLHandshakeException) {
            //证书验证失败
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            //连接超时
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            //连接超时
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Any other Throwable lands here, including an SSL failure that is not a handshake
            // exception, or a plain IllegalStateException.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result as R
    }

    companion object {
        /**
         * This is exposed as a static field for Java callers, and the Any? type arguments let it
         * serve streams of any element type.
         */
        @JvmField
        val INSTANCE: ErrorResultMapper123<Any?, Any?> = ErrorResultMapper123()
    }
}
