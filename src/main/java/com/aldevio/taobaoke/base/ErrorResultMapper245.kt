/*
 * Converts any Throwable from a request into a fresh BaseResult rather than rethrowing it. Since
 * it implements RxJava's Function from Throwable, it fits operators such as onErrorReturn, letting
 * a stream emit an error result instead of failing. Connectivity comes first: when the device
 * reports no network, the exception is ignored and the network error code is set. Otherwise the
 * exception type picks the server or local error code and a matching message. Calls share no
 * state; each one prints the stack trace and creates a new object.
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

/** Maps a request error to a [BaseResult] carrying an error code and message. */
object ErrorResultMapper245 : Function<Throwable, BaseResult<*>> {
    override fun apply(it: Throwable): BaseResult<*> {
        var result: BaseResult<*>
        it.printStackTrace()
        // Made by reflection through the no-argument constructor, so BaseResult has to keep a
        // public one; fields not set below keep that constructor's values.
        result = BaseResult::class.java.newInstance()
        // Runs before the exception-type checks, so a parse error thrown while offline is still
        // given the network code.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            if (it is HttpException) {
                // Every status code, including unlisted ones such as 400, yields the same server
                // code and message.
                when (it.code()) {
                    401, 403, 404, 408, 500 -> {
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
            } else if (it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException) {
                // The four JSON or parse exception types are all treated as a local fault rather
                // than a server one.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            } else if (it is ConnectException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            } else if (it is SSLHandshakeException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            } else if (it is ConnectTimeoutException) {
                // Connect and socket timeouts are separate types yet share one code and message.
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else if (it is SocketTimeoutException) {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            } else {
                // Anything unmatched, such as an IllegalStateException from app code, is given the
                // local error code here.
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        return result
    }

}
