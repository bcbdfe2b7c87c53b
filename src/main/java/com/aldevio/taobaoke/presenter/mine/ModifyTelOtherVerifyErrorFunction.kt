/*
 * Maps a failure from the user-info request into a BaseResult typed for UserInfoEntity, with only
 * a code and a message set, letting onErrorReturn feed errors to the view as ordinary results. The
 * first matching branch decides: no connectivity, then HTTP status, JSON or parse errors, refused
 * connection, failed TLS handshake, the two timeout types, and finally anything else. Only parse
 * errors and unknown throwables are tagged LOCAL_ERROR_CODE; every other matched case is
 * SERVER_ERROR_CODE.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

object ModifyTelOtherVerifyErrorFunction : Function<Throwable, BaseResult<UserInfoEntity>> {
    override fun apply(it: Throwable): BaseResult<UserInfoEntity> {
        // Printed here because the mapped result drops the exception itself.
        it.printStackTrace()
        // Class.newInstance requires a no-argument constructor on BaseResult; without one this
        // throws.
        val baseResult = BaseResult::class.java.newInstance()
        when {
            // Checked before the type tests, so any error while the device is offline yields
            // NETWORK_ERROR_CODE, whatever its class.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {//先判断网络
                baseResult.code = BaseResult.NETWORK_ERROR_CODE
                baseResult.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> {//请求异常
                // All status codes, 401 or 502 or any other, produce the same code and message.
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
        // Generic erasure means the cast cannot fail at runtime; it just retypes the instance.
        @Suppress("UNCHECKED_CAST")
        return baseResult as BaseResult<UserInfoEntity>
    }
}
