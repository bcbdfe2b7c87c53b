/*
 * Converts any Throwable into a BaseResult with an error code and a fixed message, working as an
 * RxJava Function. Connectivity is checked ahead of the throwable's type, then the first matching
 * type in the if-else chain picks the code. With no state kept, the shared INSTANCE can be reused
 * by every stream.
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

class ErrorResultMapper8<T : Any, R : BaseResult<*>> : Function<Throwable, R> {
    companion object {

        /**
         * Erasure makes this cast succeed at runtime, so its warning is suppressed; callers share
         * this single instance.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        @JvmField
        val INSTANCE = ErrorResultMapper8<Any, BaseResult<*>>() as ErrorResultMapper8<Nothing, BaseResult<*>>

    }

    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Created via reflection, requiring an accessible no-argument constructor on BaseResult;
        // without one, apply throws.
        val errorResult = BaseResult::class.java.newInstance()
        // Comes first, so with no network even a parse error or a timeout is reported as
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            //网络连接异常
            errorResult.code = BaseResult.NETWORK_ERROR_CODE
            errorResult.msg = "网络异常，请检查网络设置`"
        }else if (it is HttpException) {     //   HTTP错误
            val httpException = it
            // Other status codes are reported as a server error too.
            when (httpException.code()) {
                // Each group sets the same code and message as the else branch, so a 404 and a 504
                // give the same result.
                401, 408,
                500, 403,
                404
                -> {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "服务器开小差啦~"
                }
                502, 503,
                504 -> {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "服务器开小差啦~"
                }
                else -> {
                    errorResult.code = BaseResult.SERVER_ERROR_CODE
                    errorResult.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException
            || it is JSONException
            || it is ParseException
            || it is MalformedJsonException
        ) {
            // Parse errors take LOCAL_ERROR_CODE, while the connection errors below take
            // SERVER_ERROR_CODE.
            errorResult.code = BaseResult.LOCAL_ERROR_CODE
            errorResult.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            errorResult.code = BaseResult.SERVER_ERROR_CODE
            errorResult.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            errorResult.code = BaseResult.SERVER_ERROR_CODE
            errorResult.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            errorResult.code = BaseResult.SERVER_ERROR_CODE
            errorResult.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            errorResult.code = BaseResult.SERVER_ERROR_CODE
            errorResult.msg = "连接超时~"
        } else {
            //error未知
            errorResult.code = BaseResult.LOCAL_ERROR_CODE
            errorResult.msg = "未知错误~"
        }
        // The returned object is always a plain BaseResult, and erasure leaves this cast to R
        // unchecked here.
        return errorResult as R
    }

}
