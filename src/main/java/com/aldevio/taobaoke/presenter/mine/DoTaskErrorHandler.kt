/*
 * Converts any error from the task request stream into a BaseResult with a status code and a
 * Chinese message, so the subscriber receives an ordinary result instead of an error. The single
 * apply method prints the stack trace and builds an empty result. It then fills code and msg by
 * checking network availability first and then the exception type.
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

object DoTaskErrorHandler : Function<Throwable, BaseResult<*>> {

    override fun apply(it: Throwable): BaseResult<*> {
        //以下异常打印下堆栈
        it.printStackTrace()
        // Built by reflection, so BaseResult needs an accessible no-argument constructor or this
        // call throws; only code and msg are set afterwards.
        val result = BaseResult::class.java.newInstance()
        // Checked before the exception type, so any failure while offline, even an HttpException,
        // yields NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            //说明没有网络 则标记状态码
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            //服务器异常相关
            when (it.code()) {
                // HTTP codes outside these two lists are reported as a server error too.
                401, 500, 403, 404, 408 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                // All three status branches set the same SERVER_ERROR_CODE and message.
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
            // Parse failures count as local errors, while the connection, handshake and timeout
            // cases below count as server errors.
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            // Example: with the network up, a SocketTimeoutException skips every earlier test and
            // lands here, giving SERVER_ERROR_CODE and the timeout message.
            result.msg = "连接超时~"
        } else { //未知错误
            // Any unmatched exception, such as an IllegalStateException, ends here with
            // LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }
}
