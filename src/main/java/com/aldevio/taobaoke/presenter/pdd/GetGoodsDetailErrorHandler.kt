/*
 * Maps a failure of the goods detail request to a BaseResult with an error code and a fixed
 * message, which onErrorReturn emits in place of the error. The checks run in a fixed order.
 * Network availability is tested first and wins over the throwable's type. Then come HTTP errors,
 * parse errors, connection, SSL and timeout errors. Everything else becomes a local error.
 */
package com.aldevio.taobaoke.presenter.pdd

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

class GetGoodsDetailErrorHandler<T, R> : Function<Throwable, R> {
    override fun apply(throwable: Throwable): R {
        throwable.printStackTrace()
        // Reflection needs a no-argument constructor on BaseResult. T only narrows the static
        // type, and data is left unset.
        val result = BaseResult::class.java.newInstance() as BaseResult<T>
        // Checked on whatever thread calls apply; in the presenter that is the main thread,
        // because onErrorReturn follows observeOn.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"

        } else if (throwable is HttpException) {
            // HTTP codes outside these lists are reported as a server error too.
            when (throwable.code()) {
                // The status code is read but does not change the outcome, since every branch
                // writes the same code and message.
                408, 401, 403, 404, 500 -> {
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
        } else if (throwable is com.google.gson.JsonParseException
                || throwable is JSONException
                || throwable is ParseException || throwable is MalformedJsonException
        ) {        //解析错误

            // Gson, org.json and android.net parse failures share one local error code.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            // The Apache connect timeout and the socket read timeout share one message.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Unmatched throwables get the local code rather than the server one.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // R must be BaseResult or a supertype of it; here it is BaseResult<GoodsDetailItem>.
        return result as R
    }
}
