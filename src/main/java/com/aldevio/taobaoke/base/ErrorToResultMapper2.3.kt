/*
 * Converts any Throwable from a request stream into a BaseResult carrying an error code and a
 * Chinese user message, so a failure can continue as an ordinary result. apply prints the stack
 * trace, builds a blank BaseResult by reflection, and fills it through a first-match when before
 * casting it to R. The mapper holds no state, so the shared INSTANCE can serve every caller.
 */
package com.aldevio.taobaoke.base

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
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
 * 异常转换错误结果
 */
internal class ErrorToResultMapper2<T, R> : Function<Throwable, R> {
    override fun apply(t: Throwable): R {
        val handler = ErrorHandler
        // Printed before any check, so offline failures are logged too.
        t.printStackTrace()
        // Reflective creation needs BaseResult to have an accessible no-argument constructor, or
        // newInstance throws from inside apply.
        val e = BaseResult::class.java.newInstance()
        when {
            // Tested first, so while offline every throwable, for example an HttpException with
            // status 404, yields NETWORK_ERROR_CODE whatever its type.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                e.code = BaseResult.NETWORK_ERROR_CODE
                e.msg = "网络异常，请检查网络设置`"
            }
            t is HttpException -> {
                when (t.code()) {
                    401, 408, 500, 403, 404 -> {
                        e.code = BaseResult.SERVER_ERROR_CODE
                        e.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        e.code = BaseResult.SERVER_ERROR_CODE
                        e.msg = "服务器开小差啦~"
                    }
                    else -> {
                        e.code = BaseResult.SERVER_ERROR_CODE
                        e.msg = "服务器开小差啦~"
                    }
                }
            }
            // Parse failures are reported as local errors, not server errors.
            t is JsonParseException || t is JSONException ||
                    t is ParseException || t is MalformedJsonException -> {
                e.code = BaseResult.LOCAL_ERROR_CODE
                e.msg = "数据解析失败~"
            }
            t is ConnectException -> {
                e.code = BaseResult.SERVER_ERROR_CODE
                e.msg = "连接失败~"
            }
            t is SSLHandshakeException -> {
                e.code = BaseResult.SERVER_ERROR_CODE
                e.msg = "证书验证失败~"
            }
            t is ConnectTimeoutException -> {
                e.code = BaseResult.SERVER_ERROR_CODE
                e.msg = "连接超时~"
            }
            t is SocketTimeoutException -> {
                e.code = BaseResult.SERVER_ERROR_CODE
                e.msg = "连接超时~"
            }

            else -> {
                e.code = BaseResult.LOCAL_ERROR_CODE
                e.msg = "未知错误~"
            }
        }
        // R is erased, so this cast does no runtime check; a mismatch shows only where the caller
        // uses the value as R.
        return e as R
    }

    companion object {
        /**
         * Typed as Any, Any so one instance fits any stream through the erased cast.
         */
        val INSTANCE = ErrorToResultMapper2<Any, Any>()
    }
}
