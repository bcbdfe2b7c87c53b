/*
 * Turns any Throwable from an RxJava chain into a BaseResult with an error code and message, so a
 * failure can continue as an ordinary value. apply checks connectivity first, then the exception
 * type in a fixed order, and the first match decides. HTTP, connection, certificate and timeout
 * errors get SERVER_ERROR_CODE, while parse errors and anything unmatched get LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.base

import android.net.ParseException

import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class ErrorMapper174<T,R> :io.reactivex.functions.Function<Throwable, R> {
    companion object {
        /**
         * One shared instance, exposed to Java callers as a static field; apply keeps no state
         * between calls, so it can serve any number of streams.
         */
        @JvmField
        val INSTANCE: ErrorMapper174<Any, Any> = ErrorMapper174()
    }


    override fun apply(t: Throwable): R {
        t.printStackTrace()
        // Built by reflection through the no-argument constructor, so BaseResult must keep one;
        // each call gets a new object.
        val result: BaseResult<*>
        //网络异常
        result = BaseResult::class.java.newInstance()
        // Connectivity wins over exception type: when the device is offline, even an HTTP 502 or a
        // JSON parse error is reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
            return result as R
        }
        //服务器错误
        if (t is HttpException) {
            // Any other HTTP status, e.g. 400, is reported as a server error too.
            when (t.code()) {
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
            return result as R
        }
        //本地解析错误
        if (t is JsonParseException
            || t is JSONException
            || t is ParseException||t is MalformedJsonException
        ) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
            return result as R
        }
        //连接失败
        if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
            return result as R
        }
        //证书验证失败
        if (t is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
            return result as R
        }
        //连接超时
        if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
            return result as R
        }
        //连接超时
        if (t is SocketTimeoutException) {
            // Unlike the checks above, neither this branch nor the else returns early; both reach
            // the single return below.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            //其他错误
            result.code = BaseResult.LOCAL_ERROR_CODE
            // Example: an IllegalStateException raised while online matches none of the checks
            // above and ends here with LOCAL_ERROR_CODE.
            result.msg = "未知错误~"
        }
        return result as R
    }
}
