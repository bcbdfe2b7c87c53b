/*
 * Turns any Throwable into a BaseResult carrying an error code and a readable message. Because it
 * is an RxJava Function, a failure can flow on as an ordinary item. apply builds a new BaseResult
 * and checks network availability first. It then matches exception types top to bottom, and the
 * first hit sets code and msg.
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

class ErrorMapper68<T, R> : Function<Throwable, R> {


    companion object {
        @JvmField
        val INSTANCE = ErrorMapper68<Any,Any>()
    }

    @Suppress("NO_REFLECTION_IN_CLASS_PATH")
    override fun apply(e: Throwable): R {
        e.printStackTrace()
        // newInstance requires BaseResult to have an accessible no-argument constructor, otherwise
        // the reflective call throws inside apply.
        val t = BaseResult::class.java.newInstance()
        when {
            // This is tested before the exception types, so no network means NETWORK_ERROR_CODE,
            // even for an HttpException or a socket timeout.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                t.code = BaseResult.NETWORK_ERROR_CODE
                t.msg = "网络异常，请检查网络设置`"
            }
            e is HttpException -> //HTTP错误
                when (e.code()) {
                    // All status codes, in these lists or not, give SERVER_ERROR_CODE and the same
                    // message. For example, 500 and 400 give equal results.
                    401, 408, 500, 403, 404 -> {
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
            e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                t.code = BaseResult.LOCAL_ERROR_CODE
                t.msg = "数据解析失败~"
            }
            e is ConnectException -> {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接失败~"

            }
            e is SSLHandshakeException -> {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "证书验证失败~"
            }
            e is ConnectTimeoutException -> {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接超时~"
            }
            e is SocketTimeoutException -> {
                t.code = BaseResult.SERVER_ERROR_CODE
                t.msg = "连接超时~"
            }
            else -> {
                t.code = BaseResult.LOCAL_ERROR_CODE
                t.msg = "未知错误~"
            }
        }

        // Erasure makes this cast unchecked, so R has to accept a BaseResult, as Any does.
        // Otherwise the ClassCastException appears later, in the caller.
        return t as R
    }
}
