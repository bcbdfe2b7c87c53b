/*
 * Converts any failure of the invite-code binding request into a BaseResult<String> holding an
 * error code and a message, so BindSuperiorPresenter's onErrorReturn can pass it to the view as an
 * ordinary result. Connectivity is checked first. Only when the network is reported available is
 * the throwable classified by type: HTTP status, parse failure, refused connection, TLS handshake,
 * then the two timeout kinds, with anything left over treated as an unknown local error.
 */
package com.aldevio.taobaoke.presenter.mine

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

object BindSuperiorInviteCodeErrorMapper : Function<Throwable, BaseResult<String>> {
    override fun apply(it: Throwable): BaseResult<String> {
        it.printStackTrace()
        // The result is built reflectively, so BaseResult needs an accessible no-argument
        // constructor, or newInstance throws here from inside the error handler. Only code and msg
        // are set below; every other field keeps its constructor value.
        val result = BaseResult::class.java.newInstance() as BaseResult<String>
        when {
            // Because this test comes first, being offline overrides the throwable's type: a parse
            // or timeout failure raised while offline is still reported as a network error.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.apply {
                    code = BaseResult.NETWORK_ERROR_CODE
                    msg = "网络异常，请检查网络设置`"
                }
            }
            it is HttpException -> {
                // The listed statuses fill in the result. Any other status, such as 400, is
                // reported as a server error too.
                when (it.code()) {
                    401, 408, 500, 403, 404 -> {
                        result.apply {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "服务器开小差啦~"
                        }
                    }
                    502, 503, 504 -> {
                        result.apply {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "服务器开小差啦~"
                        }
                    }
                    else -> {
                        result.apply {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "服务器开小差啦~"
                        }
                    }
                }
            }
            // Unreadable or malformed response bodies count as a local failure, unlike transport
            // problems, which use SERVER_ERROR_CODE.
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "数据解析失败~"
                }
            }
            it is ConnectException -> {
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接失败~"
                }
            }
            it is SSLHandshakeException -> {
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "证书验证失败~"
                }
            }
            it is ConnectTimeoutException -> {
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接超时~"
                }
            }
            it is SocketTimeoutException -> {
                result.apply {
                    code = BaseResult.SERVER_ERROR_CODE
                    msg = "连接超时~"
                }
            }
            else -> {
                // Any throwable not matched above, for example a NullPointerException, ends here
                // with LOCAL_ERROR_CODE.
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "未知错误~"
                }
            }
        }
        // Returning normally is what lets onErrorReturn emit this as a value and then complete the
        // stream.
        return result
    }
}
