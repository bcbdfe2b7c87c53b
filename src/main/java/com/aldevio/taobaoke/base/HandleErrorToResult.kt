/*
 * Converts a Throwable into a BaseResult carrying an error code and a Chinese message for the
 * user, so an error can continue as a result. The branches are tested top to bottom and the first
 * match decides the outcome. The device being offline overrides every other case. After that come
 * HTTP errors, parse errors, connection refusals, SSL handshake failures and the two timeout
 * types, with a local unknown error for the rest.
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

object HandleErrorToResult : Function<Throwable, BaseResult<*>> {
    override fun apply(throwable: Throwable): BaseResult<*> {
        throwable.printStackTrace()
        // The result is built through BaseResult's no-argument constructor by reflection, and only
        // code and msg are set.
        val result = BaseResult::class.java.newInstance()
        // Because connectivity is checked first, a timeout or HTTP error that occurs while offline
        // is still reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            val errorCode = throwable.code()
            // All status codes, whether listed or not, produce SERVER_ERROR_CODE and the same
            // message.
            when (errorCode) {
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
            // JSON and parse exceptions are classed as local errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            // Both timeout types share the same code and message.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Only the throwable's own type is tested, never its cause, so wrapped exceptions end
            // up here as unknown errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
