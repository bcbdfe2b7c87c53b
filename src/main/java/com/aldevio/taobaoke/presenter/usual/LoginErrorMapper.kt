/*
 * Maps a failed login request's throwable to a BaseResult<LoginResult> so that
 * LoginPresenter.login's onErrorReturn can deliver the failure to onLogin as an ordinary result.
 * The order of checks decides the outcome: an offline device wins over everything, then HTTP
 * errors, parse errors, connection, TLS and timeout types, and finally a generic local error.
 */
package com.aldevio.taobaoke.presenter.usual

import android.net.ParseException
import com.aldevio.taobaoke.entity.LoginResult
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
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

object LoginErrorMapper : Function<Throwable, BaseResult<LoginResult>> {

    override fun apply(throwable: Throwable): BaseResult<LoginResult> {
        ErrorHandler
        throwable.printStackTrace()
        // Reflection through the no-argument constructor gives a blank result whose code and msg
        // are then filled in; the generic cast is unchecked.
        val result = BaseResult::class.java.newInstance() as BaseResult<LoginResult>
        // Because this check comes first, a ConnectException thrown while there is no network gets
        // NETWORK_ERROR_CODE, not the connection-failed message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // All three arms set identical values, so any HTTP status, for example 401 or 418,
            // produces SERVER_ERROR_CODE with the same message.
            when (throwable.code()) {
                401,
                408,
                500,
                403,
                404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502,
                503,
                504 -> {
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
            // Unreadable response bodies are the only server-side failures here that receive
            // LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            // A failed TLS handshake is reported under SERVER_ERROR_CODE with its own certificate
            // message.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Unrecognized throwables default to LOCAL_ERROR_CODE with an unknown-error message.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
