/*
 * Produces a fresh BaseResult from a request's throwable, setting code and msg so the failure
 * travels on as a value. In apply, connectivity is tested before the throwable's type, and the
 * when runs only its first true branch; every HttpException gets the server error code whatever
 * its status. The companion's INSTANCE has no fields, so one object serves all calls.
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
import org.apache.http.HttpStatus
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Maps a request failure to a [BaseResult] carrying an error code and message.
 */
class IMvpErrorMapper146<T, R> : Function<Throwable, R> {
    /**
     * R is erased, so the last cast checks nothing at runtime; callers must use an R that
     * BaseResult fits, as INSTANCE does with BaseResult<*>.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // BaseResult needs an accessible no-argument constructor for this call; otherwise
        // IllegalAccessException or InstantiationException propagates out of apply.
        val baseResult = BaseResult::class.java.newInstance()
        when {
            // First in order, so any failure while offline gets the network error code, even an
            // HttpException or a timeout.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                baseResult.code = BaseResult.NETWORK_ERROR_CODE
                baseResult.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> {
                // A status outside this list is reported the same way, as a server error.
                when (it.code()) {
                    HttpStatus.SC_INTERNAL_SERVER_ERROR,
                    HttpStatus.SC_REQUEST_TIMEOUT,
                    HttpStatus.SC_UNAUTHORIZED,
                    HttpStatus.SC_NOT_FOUND,
                    HttpStatus.SC_FORBIDDEN,
                    HttpStatus.SC_BAD_GATEWAY,
                    HttpStatus.SC_SERVICE_UNAVAILABLE,
                    HttpStatus.SC_GATEWAY_TIMEOUT -> {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "服务器开小差啦~"
                    }
                    else -> {
                        baseResult.code = BaseResult.SERVER_ERROR_CODE
                        baseResult.msg = "服务器开小差啦~"
                    }
                }
            }
            // Gson, org.json and android.net parse exceptions all give the local error code and
            // one message.
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "证书验证失败~"
            }
            // This branch and the socket timeout branch below produce an identical code and
            // message.
            it is ConnectTimeoutException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            else -> {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "未知错误~"
            }
        }
        return baseResult as R
    }
    companion object {
        @JvmField
        val INSTANCE = IMvpErrorMapper146<Any, BaseResult<*>>()
    }
}
