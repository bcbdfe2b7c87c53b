/*
 * Converts any Throwable from the custom invite code request into a BaseResult<Any> with an error
 * code and a message. CustomInviteCodePresenter uses it as its onErrorReturn function, so failures
 * reach the view as items instead of errors. No network gives NETWORK_ERROR_CODE. Otherwise the
 * exception type decides: HTTP, connection, certificate and timeout problems give
 * SERVER_ERROR_CODE, while parse errors and anything else give LOCAL_ERROR_CODE.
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

/**
 * 功能:对异常进行分析处理,返回对应的错误结果
 */
object CustomInviteCodeErrorMapper : Function<Throwable, BaseResult<Any>> {

    /**
     * The result is created by reflection, so BaseResult needs a no-argument constructor. The cast
     * to BaseResult<Any> is unchecked, and the data field is left as that constructor sets it.
     */
    override fun apply(it: Throwable): BaseResult<Any> {
        //打印异常信息
        it.printStackTrace()
        //统一处理错误信息
        val errorData = BaseResult::class.java.newInstance() as BaseResult<Any>
        //判断网络连接
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            // Being offline takes priority over the exception type, so a timeout that happens
            // while disconnected still reports NETWORK_ERROR_CODE.
            errorData.code = BaseResult.NETWORK_ERROR_CODE
            errorData.msg = "网络异常，请检查网络设置`"
            return errorData
        }
        // The first matching type wins. For example, a ConnectException with the network up yields
        // SERVER_ERROR_CODE with the connection-failed message.
        when (it) {
        //判断服务器异常
            is HttpException -> {
                // Unlisted HTTP codes are reported as a server error too.
                when (it.code()) {
                    401, 408, 500, 403, 404, 502, 503, 504 -> {
                        errorData.code = BaseResult.SERVER_ERROR_CODE
                        errorData.msg = "服务器开小差啦~"
                        return errorData
                    }
                    else -> {
                        errorData.code = BaseResult.SERVER_ERROR_CODE
                        errorData.msg = "服务器开小差啦~"
                        return errorData
                    }
                }
            }

        //判断JSON解析异常
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> {
                // All four parsing exception types share this branch and are treated as local
                // errors.
                errorData.code = BaseResult.LOCAL_ERROR_CODE
                errorData.msg = "数据解析失败~"
                return errorData
            }

        //连接异常
            is ConnectException -> {
                errorData.code = BaseResult.SERVER_ERROR_CODE
                errorData.msg = "连接失败~"
                return errorData
            }
        //证书验证失败
            is SSLHandshakeException -> {
                errorData.code = BaseResult.SERVER_ERROR_CODE
                errorData.msg = "证书验证失败~"
                return errorData
            }
        //连接超时
            is ConnectTimeoutException, is SocketTimeoutException -> {
                errorData.code = BaseResult.SERVER_ERROR_CODE
                errorData.msg = "连接超时~"
                return errorData
            }
        //其他异常
            else -> {
                // Any other Throwable, an IllegalStateException for instance, becomes
                // LOCAL_ERROR_CODE with the unknown-error message.
                errorData.code = BaseResult.LOCAL_ERROR_CODE
                errorData.msg = "未知错误~"
                return errorData
            }
        }
        return errorData
    }
}
