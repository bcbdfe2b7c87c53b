/*
 * Replaces a Throwable with a freshly built BaseResult holding an error code and a fixed message,
 * so subscribers receive errors as values. Checks run in order: offline state, HTTP status, parse
 * types, connection and handshake failures, timeouts, then a fallback; the result is finally cast
 * to R.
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
 * 任何地方发生错误都会被转换为Result 并回传下游
 */
class ErrorToResultMapper5<T, R> : Function<Throwable, R> {


    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Created by reflection, which needs a no-argument constructor; apart from code and msg,
        // every field keeps its default.
        val result = BaseResult::class.java.newInstance()
        when {
            // Runs before any type check, so while offline an SSLHandshakeException, for example,
            // is reported as NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                //无网络
                result.code = BaseResult.Companion.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> {
                //http错误
                it.run {
                    // Every status, listed or not, yields SERVER_ERROR_CODE with one message; 404
                    // and 502 give the same result.
                    when (code()) {
                        401,
                        408,
                        500,
                        403,
                        404 -> {
                            result.code = BaseResult.Companion.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                        502, 503, 504 -> {
                            result.code = BaseResult.Companion.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                        else ->
                        {
                            result.code = BaseResult.Companion.SERVER_ERROR_CODE
                            result.msg = "服务器开小差啦~"
                        }
                    }
                }

            }
            it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException
            -> {
                //JSON错误
                result.code = BaseResult.Companion.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }

            // These failures all carry SERVER_ERROR_CODE, so the message is the only thing
            // separating them.
            it is ConnectException -> {
                result.code = BaseResult.Companion.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                result.code = BaseResult.Companion.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {
                result.code = BaseResult.Companion.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {
                result.code = BaseResult.Companion.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                //未知错误
                result.code = BaseResult.Companion.LOCAL_ERROR_CODE
                // The fallback reuses LOCAL_ERROR_CODE from the parse branch; for example an
                // IllegalArgumentException lands here.
                result.msg = "未知错误~"
            }
        }


        // The cast is unchecked; since the value is always a BaseResult, an R that cannot hold it
        // fails only when the caller uses it.
        return result as R
    }

    companion object {
        /**
         * No fields are read or written in apply, so this one instance can be shared by every
         * caller.
         */
        val INSTANCE  =  ErrorToResultMapper5<Any?, Any?>()
    }
}
