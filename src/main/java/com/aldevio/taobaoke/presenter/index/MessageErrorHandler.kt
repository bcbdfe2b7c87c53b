/*
 * Maps a failed request's Throwable to a BaseResult, so that onErrorReturn delivers the failure
 * downstream as a normal item and the stream completes. Connectivity is checked before anything
 * else. Only after that does the exception's type choose among HTTP, parsing, connection,
 * certificate, timeout and catch-all branches, each filling code and msg on a single fresh result
 * that is cast to R.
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

/** Turns a request error into a BaseResult carrying an error code and message. */
class MessageErrorHandler<T,R> : Function<Throwable, R> {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(t: Throwable): R {
        t.printStackTrace()
        // Reflective creation requires a no-argument BaseResult constructor and is the source of
        // the exceptions declared in @Throws.
        val result = BaseResult::class.java.newInstance()
        // Runs first, so any error raised while the device is offline gets NETWORK_ERROR_CODE
        // whatever its type.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // All branches, including else, set SERVER_ERROR_CODE and one message, so a 401 and a
            // 502 cannot be told apart afterwards.
            when (t.code()) {
                401, 408, 500 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                403 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                404 -> {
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
        } else if (t is JsonParseException || t is JSONException || t is ParseException || t is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"

        } else if (t is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"

        } else if (t is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"

        } else if (t is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"

        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // Unchecked cast; callers must pick a BaseResult type for R, since a wrong R is not caught
        // here.
        return result as R
    }
}
