/*
 * Converts any error from the input-suggestion request into a BaseResult holding a list of
 * strings, so a failed lookup still reaches the observer as a value. apply is the RxJava Function
 * handed to onErrorReturn, so it runs once for each failed stream. Only code and msg are set on a
 * freshly built result. The network check comes before the type dispatch, so an offline device
 * overrides every specific cause.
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

object InputRelativeErrorHandler : Function<Throwable, BaseResult<List<String>>> {

    override fun apply(t: Throwable): BaseResult<List<String>> {

        // Logged because the original throwable is not carried into the returned result.
        t.printStackTrace()

        // Made by reflection via BaseResult's no-argument constructor. The cast to a list of
        // strings is unchecked because of erasure, and data is left unset.
        val baseResult = BaseResult::class.java.newInstance() as BaseResult<List<String>>

        // When offline, every throwable, including an HttpException, maps to NETWORK_ERROR_CODE
        // with the network-settings message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else {
            when (t) {
                is HttpException -> {
                    // These eight statuses set code and msg. Other statuses, such as 400, are
                    // reported as a server error too. Both groups give the same code and message.
                    when (t.code()) {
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
                is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "数据解析失败~"
                }
                //接口请求ConnectException
                is ConnectException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接失败~"
                }
                is SSLHandshakeException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "证书验证失败~"
                }
                is ConnectTimeoutException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                }
                is SocketTimeoutException -> {
                    baseResult.code= BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                }
                else -> {
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "未知错误~"
                }
            }
        }
        // onErrorReturn emits this and completes the stream.
        return baseResult

    }
}
