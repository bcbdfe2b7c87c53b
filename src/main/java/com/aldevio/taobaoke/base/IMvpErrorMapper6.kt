/*
 * Turns a request Throwable into a fresh BaseResult through the RxJava Function interface, after
 * printing its stack trace. Connectivity is checked first and overrides the exception type. Only
 * with a network available does the if/else chain classify the throwable: HTTP, connection,
 * certificate and timeout failures become server errors, and parsing or unmatched failures become
 * local ones. The object keeps no state between calls.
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

/**
 * Maps a request failure to a [BaseResult] carrying an error code and message.
 */
object IMvpErrorMapper6 : Function<Throwable, BaseResult<*>> {
    override fun apply(it: Throwable): BaseResult<*> {
        it.printStackTrace()

        // Reflection needs BaseResult's accessible no-argument constructor; without it,
        // newInstance throws here instead of an error result being returned.
        val error = BaseResult::class.java.newInstance()
        // Offline wins over everything: a JSONException or a 404 raised without a network still
        // gets NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            error.code = BaseResult.NETWORK_ERROR_CODE
            error.msg = "网络异常，请检查网络设置`"
        } else {

            if (it is HttpException) {
                // Every status ends on SERVER_ERROR_CODE with one message: 404 matches the listed
                // codes, 418 falls to else, and both produce identical fields.
                when (it.code()) {

                    401,
                    408,
                    500,
                    403,
                    404,
                    502,
                    503,
                    504 -> {
                        error.code = BaseResult.SERVER_ERROR_CODE
                        error.msg = "服务器开小差啦~"
                    }
                    else -> {
                        error.code = BaseResult.SERVER_ERROR_CODE
                        error.msg = "服务器开小差啦~"
                    }
                }
            } else if (it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
                error.code = BaseResult.LOCAL_ERROR_CODE
                error.msg = "数据解析失败~"
            } else if (it is ConnectException) {
                error.code = BaseResult.SERVER_ERROR_CODE
                error.msg = "连接失败~"
            } else if (it is SSLHandshakeException) {
                error.code = BaseResult.SERVER_ERROR_CODE
                error.msg = "证书验证失败~"
            } else if (it is ConnectTimeoutException || it is SocketTimeoutException) {
                error.code = BaseResult.SERVER_ERROR_CODE
                error.msg = "连接超时~"
            } else {
                error.code = BaseResult.LOCAL_ERROR_CODE
                error.msg = "未知错误~"
            }
        }
        return error
    }
}
