/*
 * Converts any error from the novice-task request into a BaseResult<Any> holding a code and a
 * user-facing message, so the stream delivers a value instead of terminating with an error.
 * LoginPresenter.doTask passes this object to onErrorReturn. apply checks network availability
 * first, then classifies the throwable by type, and falls back to a local unknown-error result.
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

object DoTaskErrorMapper : Function<Throwable, BaseResult<Any>> {

    override fun apply(throwable: Throwable): BaseResult<Any> {
        ErrorHandler
        throwable.printStackTrace()
        // Builds an empty result reflectively through BaseResult's no-argument constructor; the
        // cast to BaseResult<Any> is unchecked because the type argument is erased at runtime.
        val result = BaseResult::class.java.newInstance() as BaseResult<Any>
        // Connectivity is checked before the throwable's type, so any failure raised while
        // offline, for example a SocketTimeoutException, is reported as NETWORK_ERROR_CODE rather
        // than as a timeout.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Every status, whether listed or not (for example 400), ends with SERVER_ERROR_CODE
            // and the same message.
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
            // Parse failures from Gson, org.json and android.net.ParseException are classed as
            // LOCAL_ERROR_CODE, unlike the connection failures that follow.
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
            // Anything not matched above, such as some other IOException or RuntimeException,
            // falls through to LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
