/*
 * Converts the Throwable from a failed request into a fresh BaseResult with an error code and
 * message, so an RxJava stream can emit it as an ordinary value, for example through
 * onErrorReturn. apply checks connectivity first, then Retrofit HTTP errors, then the exception
 * type, and it holds no state between calls.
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

// Turns a request failure into a BaseResult carrying an error code and a user-facing message
class ErrorResultMapper87<T, R> : Function<Throwable, R> {

    override fun apply(it: Throwable) : R {
        // Printing happens before the mapping, so every failure is logged whichever branch
        // applies.
        it.printStackTrace()
        // This needs an accessible no-argument BaseResult constructor; if there is none,
        // reflection throws here and the error leaves the mapper.
        var result = BaseResult::class.java.newInstance()
        // The check runs at failure time and before all others, so while offline even a JSON error
        // or an HTTP 500 maps to NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // Status codes not listed here, such as 400, are reported as a server error too.
            when (it.code()) {
                // All branches assign the same code and message, so callers see 401 and 503
                // identically.
                401, 408, 500 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                403 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                503 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else {
            // Only the first matching type is used. Parse failures are local errors, and connect,
            // certificate and timeout failures are server errors.
            when (it) {
                is JsonParseException,
                is JSONException,
                is ParseException,
                is MalformedJsonException -> {
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "数据解析失败~"
                }
                is ConnectException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接失败~"
                }
                is SSLHandshakeException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "证书验证失败~"
                }
                is ConnectTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                is SocketTimeoutException -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "连接超时~"
                }
                else -> {
                    // Any unlisted type, such as an IllegalStateException, lands here as
                    // LOCAL_ERROR_CODE.
                    result.code = BaseResult.LOCAL_ERROR_CODE
                    result.msg = "未知错误~"
                }
            }
        }
        // With R erased, this unchecked cast cannot fail here. The caller's R must be a type a
        // BaseResult can stand for, or the mismatch surfaces where the value is used.
        return result as R
    }

}
