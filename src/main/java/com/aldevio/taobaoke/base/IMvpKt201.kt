/*
 * Turns any Throwable from a network call into a BaseResult with an error code and a user-facing
 * message, so the error can go on downstream as an ordinary result. apply first checks whether the
 * device is online. Only if it is does it classify the throwable, by type and, for HTTP errors, by
 * status code. The first matching branch sets code and msg. The class holds no fields, so the
 * single INSTANCE can be shared freely.
 */
package com.aldevio.taobaoke.base

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.HttpException

class IMvpKt201<T, R> : io.reactivex.functions.Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): R {
        // Every throwable is printed to standard error before it is classified, including ones
        // that end up reported as network errors.
        throwable.printStackTrace()
        var result: BaseResult<*>? = null
        // A new BaseResult is built reflectively on each call, which needs a callable no-argument
        // constructor. If that fails, newInstance throws the exceptions declared in @Throws.
        val errorType = BaseResult::class.java
        result = errorType.newInstance()

        // Connectivity is checked before the type, so an offline device always gets
        // NETWORK_ERROR_CODE. For example, a SocketTimeoutException raised while offline reports
        // the network message, not the timeout one.
        if (!com.raltevex.network.utils.NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (throwable is HttpException)
                // Status codes not listed here are reported as a server error too.
                when (throwable.code()) {
                    401,//HTTP 401错误
                    408, //HTTP 408错误
                    500, //HTTP 500错误
                    403, //HTTP 403错误
                    404 ->
                    {    //HTTP 404错误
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

                // Parse failures get LOCAL_ERROR_CODE, the same code as the unknown-error
                // fallback, rather than SERVER_ERROR_CODE.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (throwable is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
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
        // R is erased at runtime, so this cast checks nothing here. The receiver gets a BaseResult
        // whatever R was declared as.
        return result as R
    }

    companion object {
        @JvmField
        val INSTANCE = IMvpKt201<Any?, Any?>()
    }
}
