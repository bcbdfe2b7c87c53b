/*
 * Maps a failure of the invite-code superior lookup to a BaseResult<TeamMemberEntity>, so
 * BindSuperiorPresenter.getSuperiorData can deliver it to onGetSuperiorData via onErrorReturn. The
 * rules match those for the string results: offline first, then HTTP, parse, connection, TLS and
 * timeout types, then a generic fallback. Only the type parameter differs, and no TeamMemberEntity
 * is created here.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException

import com.aldevio.taobaoke.entity.TeamMemberEntity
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

object GetSuperiorDataErrorMapper : Function<Throwable, BaseResult<TeamMemberEntity>> {
    override fun apply(it: Throwable): BaseResult<TeamMemberEntity> {
        // The stack trace is printed before classification, so every failure is logged, including
        // those reported as offline.
        it.printStackTrace()
        val result = BaseResult::class.java.newInstance() as BaseResult<TeamMemberEntity>
        when {
            // When offline, even a 500 response or a socket timeout comes out as
            // NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.apply {
                    code = BaseResult.NETWORK_ERROR_CODE
                    msg = "网络异常，请检查网络设置`"
                }
            }
            it is HttpException -> {
                // Statuses outside these two lists are reported as a server error too.
                when (it.code()) {
                    401, 408, 500, 403, 404 -> {
                        result.apply {
                            code = BaseResult.SERVER_ERROR_CODE
                            msg = "服务器开小差啦~"
                        }
                    }
                    // The gateway and availability statuses produce exactly the same code and
                    // message as the first list.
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
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "数据解析失败~"
                }
            }
            // A refused connection reports SERVER_ERROR_CODE even though no server reply was
            // received.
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
            // ConnectTimeoutException here is the Apache HTTP client type, not a java.net class.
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
                result.apply {
                    code = BaseResult.LOCAL_ERROR_CODE
                    msg = "未知错误~"
                }
            }
        }
        // This value, not the throwable, is what the presenter's observer receives.
        return result
    }
}
