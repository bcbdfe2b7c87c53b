/*
 * Converts any Throwable from a request into a newly built BaseResult with a code and a
 * user-facing message, as an RxJava Function that turns an error into an ordinary value.
 * Connectivity is checked first and overrides the throwable's type; otherwise the throwable's
 * class picks SERVER_ERROR_CODE or LOCAL_ERROR_CODE. The class keeps no state, so the shared
 * INSTANCE can be reused across streams.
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

/**
 * 异常包装
 */
class ErrorToResultMapper89<T, R> : Function<Throwable, R> {
    companion object {
        @JvmField
        val INSTANCE = ErrorToResultMapper89<Any, Any>()
    }

    /**
     * Only the reflective construction can raise these; they reach the caller unmapped.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): R {
        // Printed here because the returned result keeps only a code and message, not the
        // throwable.
        throwable.printStackTrace()
        // Built through BaseResult's no-argument constructor; the cast to R is unchecked since R
        // is erased.
        var result = BaseResult::class.java.newInstance() as R

        // Tested before any exception type, so while the device is offline even a JSON parse error
        // is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            (result as BaseResult<*>).code = BaseResult.NETWORK_ERROR_CODE
            result!!.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Statuses in neither list are reported as a server error too.
            when (throwable.code()) {
                // A 404 lands here and gets SERVER_ERROR_CODE with the same message as a 503 in
                // the next group.
                401, 408, 500, 403, 404 -> {
                    (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
                    (result as BaseResult<*>).msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
                    (result as BaseResult<*>).msg = "服务器开小差啦~"
                }
                else -> {
                    (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
                    (result as BaseResult<*>).msg = "服务器开小差啦~"
                }
            }
        } else if (throwable is JsonParseException
                || throwable is JSONException
                || throwable is ParseException
                || throwable is MalformedJsonException) {
            (result as BaseResult<*>).code = BaseResult.LOCAL_ERROR_CODE
            (result as BaseResult<*>).msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
            (result as BaseResult<*>).msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
            (result as BaseResult<*>).msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
            (result as BaseResult<*>).msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            (result as BaseResult<*>).code = BaseResult.SERVER_ERROR_CODE
            (result as BaseResult<*>).msg = "连接超时~"
        } else {
            (result as BaseResult<*>).code = BaseResult.LOCAL_ERROR_CODE
            (result as BaseResult<*>).msg = "未知错误~"
        }
        // Every branch above sets both code and msg, so neither keeps its constructor default.
        return result
    }

}
