/*
 * Turns any Throwable into a new BaseResult holding an error code and a fixed message, in the
 * Function<Throwable, T> shape that RxJava operators such as onErrorReturn take. Network
 * availability is checked first, so while offline every throwable maps to NETWORK_ERROR_CODE
 * whatever its type. With a network, the throwable's class decides the result. HTTP, connection,
 * certificate and timeout failures give SERVER_ERROR_CODE. Parse failures and anything unmatched
 * give LOCAL_ERROR_CODE.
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

object ErrorToResultMapper : Function<Throwable, BaseResult> {
    override fun apply(t: Throwable): BaseResult {
        ErrorHandler.run {
            // Every throwable is printed before mapping, including those that end up reported as a
            // network error.
            t.printStackTrace()
            // Reflection needs a no-argument constructor on BaseResult or newInstance throws; a
            // fresh object per call means no result is shared between errors.
            val empty = BaseResult::class.java.newInstance()
            // Example: a SocketTimeoutException with no network returns NETWORK_ERROR_CODE and the
            // network message, not the timeout message further down.
            if (!(NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context))) {
                empty.code = BaseResult.NETWORK_ERROR_CODE
                empty.msg = "网络异常，请检查网络设置`"
            } else {
                // The listed HTTP statuses set a code; others, e.g. 400, are reported as a server
                // error too.
                when (t) {
                    is HttpException -> {
                        //Retrofit error
                        when (t.code()) {
                            //403 权限
                            //401 未经授权授权
                            //404 未找到
                            //500 服务器内部错误
                            //408 请求超时
                            401, 408, 500, 403, 404 -> {
                                empty.code = BaseResult.SERVER_ERROR_CODE
                                empty.msg = "服务器开小差啦~"
                            }
                            // Gateway statuses 502, 503 and 504 end with the same code and message
                            // as the group above.
                            502, 503, 504 -> {
                                empty.code = BaseResult.SERVER_ERROR_CODE
                                empty.msg = "服务器开小差啦~"
                            }
                            else -> {
                                empty.code = BaseResult.SERVER_ERROR_CODE
                                empty.msg = "服务器开小差啦~"
                            }
                        }
                    }
                    is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                        //均视为解析错误
                        empty.code = BaseResult.LOCAL_ERROR_CODE
                        empty.msg = "数据解析失败~"
                    }
                    is ConnectException -> {
                        empty.code = BaseResult.SERVER_ERROR_CODE
                        empty.msg = "连接失败~"
                    }
                    is SSLHandshakeException -> {
                        empty.code = BaseResult.SERVER_ERROR_CODE
                        empty.msg = "证书验证失败~"
                    }
                    is ConnectTimeoutException -> {
                        empty.code = BaseResult.SERVER_ERROR_CODE
                        empty.msg = "连接超时~"
                    }
                    is SocketTimeoutException -> {
                        empty.code = BaseResult.SERVER_ERROR_CODE
                        empty.msg = "连接超时~"
                    }
                    else -> {
                        // 未知错误
                        empty.code = BaseResult.LOCAL_ERROR_CODE
                        // Any other throwable, e.g. a NullPointerException, lands here as a local
                        // error instead of being rethrown.
                        empty.msg = "未知错误~"
                    }
                }
            }
            // Because run is inline, this return leaves apply itself, not only the block.
            return empty
        }
    }
}
