/*
 * Turns a Throwable from a network request into a BaseResult carrying an error code and message,
 * so the failure can be handled as an ordinary emitted value. The network-availability check runs
 * first and decides the result by itself when the device is offline. When online, the throwable's
 * type is matched in a fixed order, with HTTP errors sorted by status code, and the first hit sets
 * code and msg. With no fields, the shared INSTANCE is reusable.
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

class IMvpKt208 <T,R>: io.reactivex.functions.Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): R {

        // Logged for every throwable before classification.
        throwable.printStackTrace()
        var result: BaseResult<*>? = null
        val errorType = BaseResult::class.java
        // Created through the no-argument constructor on each call. If reflection can't call it,
        // the declared exceptions are thrown.
        result = errorType.newInstance()
        // Checked first, so an offline device gets NETWORK_ERROR_CODE even for a parse error or an
        // SSLHandshakeException.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (throwable is HttpException)
                // Both groups yield identical results; other status codes are reported as a server
                // error too.
                when (throwable.code()) {
                    401 ,
                    408,
                    500,
                    403,
                    404
                    -> {
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "服务器开小差啦~"
                    }
                    502,
                    503,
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
                // Every parse-type exception is reported as a local failure with LOCAL_ERROR_CODE.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (throwable is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
                // Apache's connect timeout and java.net's socket timeout map to the same code and
                // message.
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
        // R is erased, so this cast does no check here and always hands back the BaseResult built
        // above.
        return  result as R
    }

    companion object {
        /**
         * Compiled as a static field of the outer class for direct Java access.
         */
        @JvmField
        val INSTANCE = IMvpKt208<Any?, Any?>()
    }

}
