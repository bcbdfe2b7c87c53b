/*
 * Maps a failed SMS-code request to a BaseResult<String> with an error code and message, so
 * LoginPresenter.getSmsCodeData's onErrorReturn can send it to onGetSmsCodeData like any other
 * reply. The network check takes priority over the throwable's type; after it, HTTP, parse,
 * connection, TLS and timeout failures are recognized, and anything else becomes an unknown local
 * error.
 */
package com.aldevio.taobaoke.presenter.usual

import android.net.ParseException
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

object SmsCodeErrorMapper : Function<Throwable, BaseResult<String>> {

    override fun apply(throwable: Throwable): BaseResult<String> {
        ErrorHandler
        throwable.printStackTrace()
        // Reflective no-argument construction gives a blank result; the cast to BaseResult<String>
        // is unchecked.
        val result = BaseResult::class.java.newInstance() as BaseResult<String>
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {//网络不可用
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Any status, listed or not, maps to SERVER_ERROR_CODE with the same message.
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
            // Of the server-related failures handled here, only parsing errors receive
            // LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            // The Apache and java.net timeout classes are checked separately but produce the same
            // message.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Throwables matching none of the checks become a local unknown error.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
