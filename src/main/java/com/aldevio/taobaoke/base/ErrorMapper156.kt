/*
 * Turns a Throwable from a network stream into a BaseResult holding an error code and a message,
 * so it can go wherever RxJava takes a Function<Throwable, R>. apply checks connectivity first,
 * and only when the device is online does it sort the error by type. apply keeps no state between
 * calls.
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

class ErrorMapper156<T, R> : Function<Throwable, R> {

    companion object {
        /**
         * Exposed to Java as a static field, and since apply keeps no state, this one instance can
         * be shared by every stream.
         */
        @JvmField
        val INSTANCE = ErrorMapper156<Any, Any>()
    }

    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Built by reflection, so BaseResult needs a no-argument constructor, and each call gets
        // its own new object.
        val result = BaseResult::class.java.newInstance()
        // Runs before any type check, so when offline even an HttpException with 503 becomes
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {//无网
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (it is HttpException) {
                //错误码
                val httpCode = it.code()
                // All three branches set the same code and message, so any status, such as 404 or
                // 502, gives the same result.
                when (httpCode) {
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
            } else if (it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException) {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (it is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (it is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (it is ConnectTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else if (it is SocketTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // The cast is unchecked, so R must be a type a BaseResult fits, or a ClassCastException
        // comes later where R is used.
        return result as R
    }
}
