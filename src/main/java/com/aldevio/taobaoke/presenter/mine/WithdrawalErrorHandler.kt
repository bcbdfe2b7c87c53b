/*
 * Replaces a failure of the withdrawal request with a BaseResult that carries a status code and a
 * user-facing message. apply logs the stack trace and instantiates an empty BaseResult. It then
 * classifies the error: lack of network first, then HTTP, parsing, connection, certificate and
 * timeout exceptions in that order.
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

object WithdrawalErrorHandler : Function<Throwable, BaseResult<*>> {

    override fun apply(it: Throwable): BaseResult<*> {
        //以下异常打印下堆栈
        it.printStackTrace()
        // Reflection-based construction throws if BaseResult has no accessible no-argument
        // constructor.
        val result = BaseResult::class.java.newInstance()
        // Because this runs first, being offline decides the code no matter which exception
        // arrived.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            //说明没有网络 则标记状态码
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            //服务器异常相关
            when (it.code()) {
                // Statuses not listed in either branch are reported as a server error too.
                401, 500, 403, 404, 408 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                // Same outcome as the neighbouring status branches.
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException
                || it is JSONException
                || it is ParseException
                || it is MalformedJsonException) {
            //解析错误
            result.code = BaseResult.LOCAL_ERROR_CODE
            // Gson and org.json parse errors are treated as local, code LOCAL_ERROR_CODE.
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            // An SSLHandshakeException is an IOException but not a ConnectException, so it reaches
            // this branch rather than the one above.
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else { //未知错误
            // Example: a NullPointerException with the network up reaches here and returns
            // LOCAL_ERROR_CODE with the unknown-error text.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
