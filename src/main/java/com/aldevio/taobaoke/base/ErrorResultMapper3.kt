/*
 * Builds a BaseResult describing why a request failed, for use where a Function from Throwable to
 * a value is expected, such as an RxJava error-recovery operator. Offline state wins over
 * everything; otherwise the throwable's type picks the branch, tested in order with the first
 * match setting code and msg. Each call creates its own result, so the shared instance keeps no
 * state.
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
 * Turns a failed request into a BaseResult carrying an error code and a message for the user.
 */
class ErrorResultMapper3<T, R> : Function<Throwable, R> {
    companion object {
        val INSTANCE = ErrorResultMapper3<Any, Any>()
    }

    override fun apply(throwable: Throwable): R {
        throwable.printStackTrace()
        // newInstance requires BaseResult to expose a no-argument constructor, or this line throws
        // out of apply.
        val result = BaseResult::class.java.newInstance()
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (throwable is HttpException) {
            // Every status code, listed or not, yields SERVER_ERROR_CODE and the same message; a
            // 401 and a 599 end up identical.
            when (throwable.code()) {
                401,
                408,
                500,
                403,
                404,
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
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (throwable is ConnectException) {
            // A ConnectException, such as a refused connection while online, is reported as a
            // server-side failure.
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
            // Fallback for any other Throwable, for example an IllegalStateException, gives
            // LOCAL_ERROR_CODE and a generic message.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"

        }
        return result as R
    }
}
