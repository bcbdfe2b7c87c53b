/*
 * Maps a throwable to a BaseResult whose code says whether the fault is network, server or local,
 * and whose msg holds a message for the user. apply checks connectivity through
 * NetworkContextWrapper.context first, then walks a chain of exception types in which the first
 * match sets both fields. The result is cast to R without checking, so this mapper suits streams
 * whose items are BaseResult.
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
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class IMvpErrorMapper20<T, R> : Function<Throwable, R> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(throwable: Throwable): R {

        // let here only groups the body; the return inside it, allowed because let is inline,
        // exits apply itself.
        ErrorHandler.let {
            throwable.printStackTrace()

            val baseResult = BaseResult::class.java.newInstance()

            // NetworkContextWrapper.context must be set before this runs, because connectivity is
            // checked on every call before the type checks.
            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                baseResult.code = BaseResult.NETWORK_ERROR_CODE
                baseResult.msg = "网络异常，请检查网络设置`"
            } else {
                if (throwable is HttpException) {
                    // Status codes not listed here are reported as a generic server error.
                    when (throwable.code()) {
                        // The three branches set identical values, so every HTTP status, whether
                        // 401, 503 or another, ends as SERVER_ERROR_CODE.
                        401, 403, 404, 408, 500 -> {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "服务器开小差啦~"
                        }
                        502, 503, 504 -> {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "服务器开小差啦~"
                        }
                        else -> {
                            baseResult.code = BaseResult.SERVER_ERROR_CODE
                            baseResult.msg = "服务器开小差啦~"
                        }
                    }
                } else if (throwable is JsonParseException
                        || throwable is JSONException
                        || throwable is ParseException
                        || throwable is MalformedJsonException) {  //解析错误
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "数据解析失败~"
                } else if (throwable is ConnectException) {  //网络错误
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接失败~"
                } else if (throwable is SSLHandshakeException) {  //证书验证失败
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "证书验证失败~"
                } else if (throwable is ConnectTimeoutException) {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                } else if (throwable is java.net.SocketTimeoutException) {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                } else {
                    // A throwable of any unlisted type ends here with LOCAL_ERROR_CODE.
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "未知错误~"
                }
            }

            // R is erased, so the cast always passes here and a wrong R only fails where the
            // caller reads the value.
            return baseResult as R
        }
    }

    companion object {

        /**
         * One star-projected instance is enough, since apply keeps nothing between calls.
         */
        @JvmField
        val INSTANCE: IMvpErrorMapper20<*, *> = IMvpErrorMapper20<Any?, Any?>()

    }

}
