/*
 * Maps a failure of the QR-code superior lookup to a BaseResult<String> carrying an error code and
 * message, letting BindSuperiorPresenter.getSuperiorDataByQr pass it to the view through
 * onErrorReturn. The offline check outranks every type test. The remaining cases are tried in a
 * fixed order, from HTTP errors through parse, connection, certificate and timeout failures to a
 * catch-all.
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

object GetSuperiorDataByQrErrorMapper : Function<Throwable, BaseResult<String>> {
    override fun apply(it: Throwable): BaseResult<String> {
        it.printStackTrace()
        // The cast only fixes the generic type. Any field other than code and msg keeps the value
        // the no-argument constructor gave it.
        val result = BaseResult::class.java.newInstance() as BaseResult<String>
        when {
            // Connectivity is read through the shared NetworkContextWrapper.context, not through
            // the view.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.apply {
                    code = BaseResult.NETWORK_ERROR_CODE
                    msg = "网络异常，请检查网络设置`"
                }
            }
            it is HttpException -> {
                // Unlisted statuses, such as 400, fall to the else and are reported as a server
                // error too.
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
            // All four parse-exception types, including android.net.ParseException as imported,
            // share one branch and LOCAL_ERROR_CODE.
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
            // Both timeout types yield the same code and message, so the result alone cannot tell
            // them apart.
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
                // Fallback for any throwable not matched above, reported as a local rather than a
                // server error.
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "未知错误~"
                }
            }
        }
        return result
    }
}
