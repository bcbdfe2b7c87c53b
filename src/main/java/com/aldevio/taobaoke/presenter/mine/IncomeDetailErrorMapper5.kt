/*
 * Maps any throwable raised by the invited income-detail request onto an error BaseResult.
 * IncomeDetailFragPresenter returns that result through onErrorReturn, so the subscriber's onNext
 * receives it. Three codes are used: NETWORK_ERROR_CODE when NetworkUtil reports no network;
 * SERVER_ERROR_CODE for HTTP, connection, handshake and timeout failures; and LOCAL_ERROR_CODE for
 * parse errors and anything unmatched. It keeps no state, so the same object serves every failed
 * request.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.aldevio.taobaoke.entity.IncomeDetailItem
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object IncomeDetailErrorMapper5 : Function<Throwable, BaseResult<List<IncomeDetailItem>>> {
    /**
     * Declared because Class.newInstance below can throw these checked reflection exceptions.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): BaseResult<List<IncomeDetailItem>> {
        throwable.printStackTrace()
        val data = BaseResult::class.java.newInstance() as BaseResult<List<IncomeDetailItem>>
        //网络不可用
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            data.code = BaseResult.NETWORK_ERROR_CODE
            data.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException)
        //请求超时  401, 408 , 请求超时 且状态码为：5xx: 服务器内部错误，找不到所请求的网页等
        {
            when (throwable.code()) {
                // Status codes outside this list are reported as a server error too.
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND, 502, 503,504 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                else -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
            }
        } else if (throwable is JsonParseException || throwable is JSONException || throwable is ParseException ||throwable is MalformedJsonException) {
            data.code = BaseResult.LOCAL_ERROR_CODE
            data.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            data.code = BaseResult.SERVER_ERROR_CODE
            data.msg = "连接失败~"
        } else if (throwable is SSLHandshakeException) {
            data.code = BaseResult.SERVER_ERROR_CODE
            data.msg = "证书验证失败~"
        } else if (throwable is ConnectTimeoutException) {
            data.code = BaseResult.SERVER_ERROR_CODE
            data.msg = "连接超时~"
        } else if (throwable is SocketTimeoutException) {
            data.code = BaseResult.SERVER_ERROR_CODE
            data.msg = "连接超时~"
        } else {
            // For example, an IllegalStateException ends up here with LOCAL_ERROR_CODE and 未知错误~.
            data.code = BaseResult.LOCAL_ERROR_CODE
            data.msg = "未知错误~"
        }
        return data
    }
}
