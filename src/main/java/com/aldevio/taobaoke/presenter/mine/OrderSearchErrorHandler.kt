/*
 * Turns any Throwable from the order lookup stream into a BaseResult<OrderItem> carrying a code
 * and a message, so that an RxJava onErrorReturn can emit the failure as an ordinary item. The
 * checks run in a fixed order: connectivity first, then HTTP status, then parse errors, then
 * connection, certificate and timeout failures. Anything left over gets a local-error fallback.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.aldevio.taobaoke.entity.OrderItem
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
 * Maps a request failure to a BaseResult carrying an error code and message.
 */
object OrderSearchErrorHandler: Function<Throwable, BaseResult<OrderItem>> {
    override fun apply(throwable: Throwable): BaseResult<OrderItem> {
        // The stack trace is only printed. No exception escapes apply unless creating the result
        // itself fails.
        throwable.printStackTrace()
        // Reflection calls BaseResult's no-argument constructor. If that constructor is missing or
        // not accessible, newInstance throws and the exception leaves apply. The cast is unchecked
        // because the type argument is erased at runtime.
        val result = BaseResult::class.java.newInstance() as BaseResult<OrderItem>
        // Connectivity is tested before the throwable's type. While the device is offline, every
        // failure, even an HttpException with status 500, gets NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Any other status, such as 400, is reported as a server error too.
            when (throwable.code()) {
                401, 408, 500, 403, 404, 502, 503, 504 -> {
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
            // Malformed or unexpected JSON counts as a client-side failure, so it takes
            // LOCAL_ERROR_CODE rather than the server code.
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
            // The Apache ConnectTimeoutException and the java.net SocketTimeoutException below
            // share one code and one message.
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // This is the fallback for any type not matched above, for example an
            // IllegalStateException. It is reported as local, not server.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
