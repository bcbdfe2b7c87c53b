/*
 * Turns any Throwable from the task request into a BaseResult<Any> that carries a code and a
 * user-facing message, so the stream ends with a value instead of an error. ElemePresenter.doTask
 * passes it to onErrorReturn, after a doOnError that records the failure. The connectivity check
 * runs first and overrides the exception type. Only when a network is available is the exception
 * classified by its type.
 */
package com.aldevio.taobaoke.presenter.index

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

object DoTaskErrorMapper : Function<Throwable, BaseResult<Any>> {

    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): BaseResult<Any> {
        it.printStackTrace()
        // A new result is built by reflection on each call, which needs BaseResult to have a
        // reachable no-argument constructor. The cast is unchecked because the class literal
        // carries no type argument.
        val result = BaseResult::class.java.newInstance() as BaseResult<Any>

        // While offline, every throwable, even a parse error, yields NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
            return result
        }

        when (it) {
            is HttpException -> when (it.code()) {
                401, 408, 500, 403, 404 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                    return result
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                    return result
                }
                // other HTTP codes are reported as a server error too
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                    return result
                }
            }
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
                return result

            }
            is ConnectException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
                return result
            }
            is SSLHandshakeException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
                return result
            }
            is ConnectTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
                return result
            }
            is SocketTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
                return result
            }
        }

        // Any type not matched above, such as an IllegalStateException, ends here and is reported
        // as a local error.
        result.code = BaseResult.LOCAL_ERROR_CODE
        result.msg = "未知错误~"
        return result
    }

}
