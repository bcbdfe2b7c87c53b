/*
 * Converts the Throwable of a failed share count request into a BaseResult<String> that carries
 * only an error code and a message. GoodsSharePresenter.shareGoodsCount applies it in
 * onErrorReturn, so the view gets a result through onNext even on failure. The device's
 * connectivity is checked before the throwable's type. Server-side and connection problems give
 * SERVER_ERROR_CODE, and parse or unknown failures give LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.presenter.index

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

// Turns a request failure into a BaseResult carrying an error code and message.
internal class ShareGoodsCountErrorMapper : Function<Throwable, BaseResult<String>> {
    override fun apply(v: Throwable): BaseResult<String> {
        // The throwable is logged here because the result keeps only a code and a message.
        v.printStackTrace()
        // BaseResult must have an accessible no-arg constructor for this to work. The String type
        // argument is not checked at runtime.
        val result = BaseResult::class.java.newInstance() as BaseResult<String>

        // This is checked first, so any failure while offline, such as a 503 HttpException, is
        // reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (v is HttpException) {
            val httpException = v
            val httpCode = httpException.code()
            // Both listed groups give the same code and message. Any other status is reported as
            // a server error too.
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
        } else if (v is JsonParseException
                || v is JSONException
                || v is ParseException
                || v is MalformedJsonException) {
            // Response parsing problems are classed as local errors.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (v is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (v is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (v is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (v is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Any throwable type not listed above is reported here.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
