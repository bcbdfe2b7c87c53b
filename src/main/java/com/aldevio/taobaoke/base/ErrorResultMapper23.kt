/*
 * Turns a failed request's Throwable into a BaseResult with an error code and a user-facing
 * message, so an RxJava stream can emit a result instead of an error, for example through
 * onErrorReturn. apply checks connectivity first; only when the device is online does it test the
 * exception type in a fixed order, and the first match sets the code and message.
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
 * 将请求异常转换为带错误码和提示信息的BaseResult
 */
class ErrorResultMapper23<T, R> : Function<Throwable, R> {

    companion object {
        @JvmField
        val INSTANCE = ErrorResultMapper23<Any, Any>()
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(throwable: Throwable): R {
        throwable.printStackTrace()
        // This object is built by reflection, which needs BaseResult to have an accessible
        // no-argument constructor; without one, newInstance throws here.
        val result = BaseResult::class.java.newInstance()
        // Connectivity is checked before the exception type, so while offline even a
        // JsonParseException is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Other codes, e.g. 400 or 429, are reported as a server error too.
            when (throwable.code()) {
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
        } else if (throwable is JsonParseException
            || throwable is JSONException
            || throwable is ParseException
            || throwable is MalformedJsonException) {
            // Parse failures and unknown errors get LOCAL_ERROR_CODE, while connection,
            // certificate and timeout failures get SERVER_ERROR_CODE.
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
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // The cast is unchecked because R is erased, so a caller whose R is not a supertype of
        // BaseResult fails with ClassCastException where it uses the value.
        return result as R
    }
}
