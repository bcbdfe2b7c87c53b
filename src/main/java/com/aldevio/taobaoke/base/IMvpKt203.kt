/*
 * Maps a Throwable raised by a network request to a BaseResult whose code and msg describe the
 * failure, so callers can handle it as a normal result instead of an error. Device connectivity is
 * checked first and overrides everything else. After that, the throwable's class picks a branch,
 * and for retrofit's HttpException the status code does. The class is stateless, and the companion
 * offers one shared INSTANCE.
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

class IMvpKt203<T, R> : io.reactivex.functions.Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): R {
        // The stack trace is printed for every throwable, whichever branch it later takes.
        throwable.printStackTrace()
        var result: BaseResult<*>? = null
        val errorType = BaseResult::class.java
        // Built via reflection on every call. A missing or inaccessible no-argument constructor
        // surfaces as one of the @Throws exceptions.
        result = errorType.newInstance()
        // Because this test comes first, an HttpException or timeout seen while offline is still
        // reported with NETWORK_ERROR_CODE and the network-settings message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (throwable is HttpException)
                // Both groups give the same code and message; unlisted status codes are reported
                // as a server error too.
                when (throwable.code()) {
                    401,//HTTP 401错误
                    408, //HTTP 408错误
                    500, //HTTP 500错误
                    403, //HTTP 403错误
                    404 ->{
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502, //HTTP 502错误
                    503, //HTTP 503错误
                    504 ->{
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
                // Gson, org.json and android.net parse errors all share LOCAL_ERROR_CODE.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (throwable is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
                // Apache's ConnectTimeoutException and java.net's SocketTimeoutException produce
                // the same code and message.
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
        // This unchecked cast is erased, so whatever R is, a BaseResult is returned.
        return result as R
    }

    companion object {
        @JvmField
        val INSTANCE = IMvpKt203<Any?, Any?>()
    }
}
