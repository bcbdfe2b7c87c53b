/*
 * Converts any throwable from an Rx request chain into a BaseResult holding only an error code and
 * a user-facing message, so that onErrorReturn can pass failures on through onNext like a normal
 * reply. The when branches are tested in order and the first match wins: connectivity first, then
 * HTTP status, parse, connection, certificate and timeout errors, and a catch-all. Transport and
 * server problems get SERVER_ERROR_CODE, while parse errors and anything unrecognised get
 * LOCAL_ERROR_CODE.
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

object ModifyPasswordOfPaymentErrorFunction : Function<Throwable, BaseResult<Any>> {
    override fun apply(it: Throwable): BaseResult<Any> {
        // Prints every error before mapping, because the returned result keeps no trace of the
        // original exception.
        it.printStackTrace()
        // Built by reflection, so BaseResult must keep an accessible no-argument constructor or
        // this call throws instead of returning a result.
        val baseResult = BaseResult::class.java.newInstance()
        when {
            // Being offline outranks the error's own type, so a SocketTimeoutException raised with
            // no network is still reported as NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {//先判断网络
                baseResult.code = BaseResult.NETWORK_ERROR_CODE
                baseResult.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> {//请求异常
                // Every status, for example 404, 503 or 418, ends with SERVER_ERROR_CODE and the
                // same message.
                when (it.code()) {
                    401, 408, 500, 403, 404 -> {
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
            }
            it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException -> {//解析异常
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "数据解析失败~"
            }
            it is ConnectException -> {//请求异常
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {//证书异常
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {//连接超时
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            it is SocketTimeoutException -> {//IO超时
                baseResult.code = BaseResult.SERVER_ERROR_CODE
                baseResult.msg = "连接超时~"
            }
            else -> {
                baseResult.code = BaseResult.LOCAL_ERROR_CODE
                baseResult.msg = "未知错误~"
            }
        }
        // Type arguments are erased at runtime, so this cast never fails; it only gives the raw
        // instance the type onErrorReturn expects.
        @Suppress("UNCHECKED_CAST")
        return baseResult as BaseResult<Any>
    }
}
