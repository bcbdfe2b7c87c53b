/*
 * Converts a failed WeChat auth-code upload into a BaseResult<LoginResult> with an error code and
 * message, so LoginPresenter.uploadWeChatAuthCode's onErrorReturn can give onUploadWeChatAuthCode
 * a value instead of an error. An offline device is checked first and overrides everything;
 * otherwise the throwable's type selects between server-error, local-error and timeout results.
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

object WeChatAuthErrorMapper : Function<Throwable, BaseResult<LoginResult>> {

    override fun apply(throwable: Throwable): BaseResult<LoginResult> {
        ErrorHandler
        throwable.printStackTrace()
        // Builds the empty result reflectively through BaseResult's no-argument constructor; the
        // LoginResult type argument is not checked at runtime.
        val result = BaseResult::class.java.newInstance() as BaseResult<LoginResult>
        // Checked first, so even an SSLHandshakeException thrown while offline is reported with
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Each status, including unlisted ones such as 400, gives SERVER_ERROR_CODE and the
            // same message.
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
            // Responses that fail JSON or parse handling are classed as LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            // Certificate failures keep SERVER_ERROR_CODE but carry their own message, distinct
            // from connection failures.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // All remaining throwables default to LOCAL_ERROR_CODE with an unknown-error message.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
