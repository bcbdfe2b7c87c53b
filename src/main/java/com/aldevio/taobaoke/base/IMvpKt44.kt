/*
 * Catches any Throwable and returns a newly built BaseResult whose code and message describe the
 * failure. A missing network takes priority; otherwise an HttpException maps to SERVER_ERROR_CODE,
 * and other throwables are sorted by class into server or local error codes.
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
 * Single shared RxJava Function with no fields; each apply call returns a separate result.
 */
object IMvpKt44 : Function<Throwable, BaseResult<*>> {
    override fun apply(t: Throwable): BaseResult<*> {
        // Printed before anything else, because only the code and message survive into the result.
        t.printStackTrace()
        // Reflective construction; BaseResult needs an accessible no-argument constructor or this
        // throws rather than returning.
        val result = BaseResult::class.java.newInstance()
        // Comes before any type check: a SocketTimeoutException on a device with no network still
        // returns NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else {
            // 对服务器返回的错误码或异常进行分类处理
            if (t is HttpException) { // HTTP错误
                // Every status gets the same server code and message.
                when (t.code()) {
                    // For instance 500 matches here, 503 the next group and 418 the else branch,
                    // with identical fields in all three.
                    500, 408, 401, 403, 404 -> {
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
            } else { // 其他错误 (异常等都在此类)
                // The first matching class decides; both timeout types produce the same message,
                // and parse errors are counted as local.
                when (t) {
                    is JsonParseException, is JSONException, is ParseException, is MalformedJsonException
                    -> { // 解析异常
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "数据解析失败~"
                    }
                    is ConnectException -> { // 服务器连接异常
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接失败~"
                    }
                    is SSLHandshakeException -> { // 证书验证失败
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "证书验证失败~"
                    }
                    is ConnectTimeoutException -> { // 连接超时
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    }
                    is SocketTimeoutException -> { // 连接超时
                        result.code = BaseResult.SERVER_ERROR_CODE
                        result.msg = "连接超时~"
                    }
                    else -> {
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "未知错误~"
                    }
                }
            }
        }
        return result
    }

}
