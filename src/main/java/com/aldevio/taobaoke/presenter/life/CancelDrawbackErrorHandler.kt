/*
 * Turns any error from an RxJava stream into a BaseResult that carries an error code and a
 * message, so that onErrorReturn can hand a failure on as an ordinary item. Connectivity is
 * checked first. After that, the throwable's type picks the code: parse failures and unknown
 * errors get LOCAL_ERROR_CODE, while HTTP, connect, handshake and timeout failures get
 * SERVER_ERROR_CODE. Each call builds a new result and keeps no state between calls.
 */
package com.aldevio.taobaoke.presenter.life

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
 * This is a singleton object, so one stateless instance serves every subscription. Its return type
 * is BaseResult<*>, which is why callers cast it to a concrete generic type.
 */
object CancelDrawbackErrorHandler : Function<Throwable, BaseResult<*>> {
    /**
     * newInstance needs BaseResult to have an accessible no-argument constructor. Without one,
     * apply throws instead of returning a result.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(t: Throwable): BaseResult<*> {
        // The full trace is printed before mapping, because the returned result keeps only a code
        // and a message.
        t.printStackTrace()
        // Connectivity wins over the throwable's type. On an offline device, even a JSON parse
        // error comes back as NETWORK_ERROR_CODE.
        return if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            BaseResult::class.java.newInstance().apply {
                code = BaseResult.NETWORK_ERROR_CODE
                msg = "网络异常，请检查网络设置`"
            }
        } else {
            // Branches are tested top to bottom and the first matching type wins.
            when (t) {
                is HttpException -> {
                    when (t.code()) {
                        // These statuses get SERVER_ERROR_CODE and a message. Any other
                        // status, such as 400, is reported as a server error too.
                        401,
                        408,
                        500,
                        403,
                        404,
                        502,
                        503,
                        504 -> {
                            BaseResult::class.java.newInstance().apply {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                        }
                        else -> {
                            BaseResult::class.java.newInstance().apply {
                                code = BaseResult.SERVER_ERROR_CODE
                                msg = "服务器开小差啦~"
                            }
                        }
                    }
                }
                is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                    // The Gson, org.json and android.net parse exceptions all mean a reply arrived
                    // but could not be read, so they count as local errors.
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.LOCAL_ERROR_CODE
                        msg = "数据解析失败~"
                    }
                }
                is ConnectException -> {
                    // A failed connection on a device that passed the connectivity check is
                    // charged to the server side.
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.SERVER_ERROR_CODE
                        msg = "连接失败~"
                    }
                }
                is SSLHandshakeException -> {
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.SERVER_ERROR_CODE
                        msg = "证书验证失败~"
                    }
                }
                is ConnectTimeoutException -> {
                    // The Apache connect timeout and the java.net socket timeout share one
                    // message, so the user cannot tell a connect timeout from a read timeout.
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.SERVER_ERROR_CODE
                        msg = "连接超时~"
                    }
                }
                is SocketTimeoutException -> {
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.SERVER_ERROR_CODE
                        msg = "连接超时~"
                    }
                }
                else -> {
                    // Any other throwable, including runtime errors raised inside the stream, gets
                    // LOCAL_ERROR_CODE.
                    BaseResult::class.java.newInstance().apply {
                        code = BaseResult.LOCAL_ERROR_CODE
                        msg = "未知错误~"
                    }
                }
            }
        }
    }
}
