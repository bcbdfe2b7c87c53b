/*
 * Turns any Throwable from a request stream into a BaseResult holding an error code and a fixed
 * message, so callers receive an ordinary result instead of an error. apply checks connectivity
 * first, then sorts the throwable by type: HTTP, connection, TLS and timeout failures become
 * server errors, and parse failures or anything unrecognised become local errors. INSTANCE keeps
 * no state, so one object can serve any number of streams.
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

class IMvpKt27<T, R> : Function<Throwable, R> {

    override fun apply(throwable: Throwable): R {
        // Logs the stack before the throwable is swallowed, because the result keeps only a code
        // and a message.
        throwable.printStackTrace()
        // Reflection needs BaseResult to have an accessible no-argument constructor, or
        // newInstance throws inside the error handler itself.
        val data = BaseResult::class.java.newInstance()

        // Checked before the type, so while offline even a parse or HTTP failure is reported as a
        // network error.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            data.code = BaseResult.NETWORK_ERROR_CODE
            data.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Statuses not listed here are reported as a server error too.
            when (throwable.code()) {
                // Each status, listed or not, gets the same code and message, so a 401 and a 503
                // look identical to the caller.
                401 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                408 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                500 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                403 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                404 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
                else -> {
                    data.code = BaseResult.SERVER_ERROR_CODE
                    data.msg = "服务器开小差啦~"
                }
            }
        } else if (throwable is JsonParseException
                || throwable is JSONException
                || throwable is ParseException
                || throwable is MalformedJsonException) {
            // An unreadable or malformed response body counts as a local error, not a server one.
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
            //其他
            data.code = BaseResult.LOCAL_ERROR_CODE
            data.msg = "未知错误~"
        }
        // Under erasure this cast is unchecked, so R must be a supertype of BaseResult or the
        // caller hits ClassCastException later.
        return data as R
    }

    companion object {
        @JvmField
        val INSTANCE = IMvpKt27<Any, Any>()
    }
}
