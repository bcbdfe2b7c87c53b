/*
 * Converts an RxJava error into a BaseResult error value. apply logs the stack trace, builds a
 * fresh BaseResult, and checks connectivity first. Only when the network is available does it
 * classify the throwable by type to choose a code and a user-facing message. No state is kept, so
 * INSTANCE can be shared.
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

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

/**
 * 错误处理，将Throwable转为BaseResult
 */
class ThrowableToResultMapper53<T, R> : Function<Throwable, R> {

    companion object {
        @JvmField
        val INSTANCE = ThrowableToResultMapper53<Any, Any>()
    }

    override fun apply(throwable: Throwable): R {
        throwable.printStackTrace()
        // Class.newInstance needs a public no-argument constructor on BaseResult and throws
        // otherwise.
        val t = BaseResult::class.java.newInstance()
        // Connectivity wins over type, so when offline even a SocketTimeoutException yields
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            t.code = BaseResult.NETWORK_ERROR_CODE
            t.msg = "网络异常，请检查网络设置`"
        } else {
            if (throwable is HttpException) {
                val code = throwable.code()
                // Every status maps to SERVER_ERROR_CODE with the same message, so 404, 503 and
                // 418 give identical results.
                when (code) {
                    401, 403, 404, 408, 500 -> {
                        t.code = BaseResult.SERVER_ERROR_CODE
                        t.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        t.code = BaseResult.SERVER_ERROR_CODE
                        t.msg = "服务器开小差啦~"
                    }
                    else -> {
                        t.code = BaseResult.SERVER_ERROR_CODE
                        t.msg = "服务器开小差啦~"
                    }
                }
            } else if (throwable is JsonParseException || throwable is JSONException
                    || throwable is ParseException || throwable is MalformedJsonException) {
                t.code = BaseResult.LOCAL_ERROR_CODE
                t.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接失败~"
            } else if (throwable is javax.net.ssl.SSLHandshakeException) {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接超时~"
            } else if (throwable is java.net.SocketTimeoutException) {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接超时~"
            } else {
                // Any other type, such as IllegalStateException, falls through to
                // LOCAL_ERROR_CODE.
                t.code = BaseResult.LOCAL_ERROR_CODE
                t.msg = "未知错误~"
            }
        }

        // R is erased, so this cast is unchecked, and callers need R to be BaseResult or a
        // supertype.
        return t as R
    }
}
