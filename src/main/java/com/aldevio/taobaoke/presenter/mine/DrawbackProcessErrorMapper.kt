/*
 * Maps a throwable from the drawback-process request stream into a BaseResult whose code and msg
 * describe the failure, so the subscriber gets an ordinary result instead of an error. Network
 * availability is checked first. After that, the throwable's type picks the outcome: parse
 * failures and unmatched types get LOCAL_ERROR_CODE, while HTTP, connection, certificate and
 * timeout failures get SERVER_ERROR_CODE. The object keeps no state, so one instance can serve
 * every stream that passes it to onErrorReturn.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

// Turns a stream error into a failed result carrying an error code and a user message
object DrawbackProcessErrorMapper : Function<Throwable, BaseResult<DrawbackProcessEntity>>{

    override fun apply(t: Throwable): BaseResult<DrawbackProcessEntity> {
        // The trace is printed here because the returned result keeps only a code and a message,
        // not the throwable itself.
        t.printStackTrace()
        // A new result is built for each call; newInstance needs BaseResult to have an accessible
        // no-argument constructor, and only code and msg are set below.
        val result = BaseResult::class.java.newInstance() as BaseResult<DrawbackProcessEntity>
        // Connectivity is checked before the throwable's type, so with no network even an
        // HttpException or a timeout is reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // HTTP statuses not listed are reported as a server error too.
            when (t.code()) {
                // All three status groups set the same code and message, so a 404 and a 503 reach
                // the view identically.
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
        } else if (t is JsonParseException || t is JSONException
                || t is ParseException || t is MalformedJsonException) {
            // A body that cannot be parsed counts as a local error, not a server error.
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
        } else if (t is java.net.SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Any throwable not matched above, including ones from outside the network layer, ends
            // here as a local error.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }

}
