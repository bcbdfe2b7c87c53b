/*
 * Converts any Throwable from an Rx stream into a BaseResult carrying an error code and a
 * user-facing message, so that onErrorReturn can end the stream with a normal item instead of an
 * error. Checks run in a fixed order and the first match wins: no connectivity, then HTTP status,
 * then parse errors, then connection, SSL and timeout failures. Anything else is reported as an
 * unknown local error.
 */
package com.aldevio.taobaoke.presenter

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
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

/**
 * 主要是处理 onErrorReturn的异常
 */
object TaskErrorHandler : Function<Throwable, BaseResult<Any>> {

    /**
     * The reflective creation below can throw these, and it needs BaseResult to have an accessible
     * no-argument constructor.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(throwable: Throwable): BaseResult<Any> {

        throwable.printStackTrace()//控制台打印一下

        //定义一个 BaseResult 返回
        val br = BaseResult::class.java.newInstance() as BaseResult<Any>

        //进行网络断开的判断
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            // This is checked before the throwable's type, so while offline even a parse or
            // timeout error is reported with NETWORK_ERROR_CODE.
            br.code = BaseResult.NETWORK_ERROR_CODE
            br.msg = "网络异常，请检查网络设置`"
            return br
        }

        // HTTP status codes outside the two listed groups are reported as a server error too.
        if (throwable is HttpException) {//网络问题
            when (throwable.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_CLIENT_TIMEOUT, 500, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                    br.code = BaseResult.SERVER_ERROR_CODE
                    br.msg = "服务器开小差啦~"
                }
                HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                    br.code = BaseResult.SERVER_ERROR_CODE
                    br.msg = "服务器开小差啦~"
                }
                else -> {
                    br.code = BaseResult.SERVER_ERROR_CODE
                    br.msg = "服务器开小差啦~"
                }
            }
            return br
        }
        // Malformed or unexpected response bodies count as a local failure, not a server one.
        // Because these are `is` checks, subclasses of each listed type match too.
        if (throwable is JsonParseException || throwable is JSONException
            || throwable is ParseException || throwable is MalformedJsonException
        ) {
            br.code = BaseResult.LOCAL_ERROR_CODE
            br.msg = "数据解析失败~"
            return br
        }
        if (throwable is ConnectException) {
            br.code = BaseResult.SERVER_ERROR_CODE
            br.msg = "连接失败~"
            return br
        }
        if (throwable is SSLHandshakeException) {
            br.code = BaseResult.SERVER_ERROR_CODE
            br.msg = "证书验证失败~"
            return br
        }

        // ConnectTimeoutException and SocketTimeoutException are unrelated types, so each needs
        // its own check, and both give the same result.
        if (throwable is ConnectTimeoutException) {
            br.code = BaseResult.SERVER_ERROR_CODE
            br.msg = "连接超时~"
            return br
        }

        if (throwable is SocketTimeoutException) {
            br.code = BaseResult.SERVER_ERROR_CODE
            br.msg = "连接超时~"
            return br
        }

        // Reached by any other Throwable, including exceptions that have nothing to do with the
        // network.
        br.code = BaseResult.LOCAL_ERROR_CODE
        br.msg = "未知错误~"
        return br
    }


}
