/*
 * Maps any Throwable from the un-collect request to a BaseResult<String> that holds an error code
 * and a message. CollectPresenter.unCollectGoods uses it as its onErrorReturn function, so the
 * view's onUnCollectGoods gets errors through onNext. The network check comes first, and then a
 * type-ordered when picks the code and message. The object is stateless, and every path returns a
 * new result.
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
object UnCollectGoodsErrorMapper : Function<Throwable, BaseResult<String>> {

    /**
     * Prints the stack trace, then creates the result by reflection, which needs BaseResult to
     * have a no-argument constructor. The generic cast is unchecked, and only code and msg are
     * filled in below.
     */
    override fun apply(it: Throwable): BaseResult<String> {
        //打印异常信息
        it.printStackTrace()
        //统一处理错误信息
        val errorData = BaseResult::class.java.newInstance() as BaseResult<String>
        //判断网络连接
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            // When connectivity is missing, this return happens before any exception type is
            // examined, so every error is reported as NETWORK_ERROR_CODE.
            errorData.code = BaseResult.NETWORK_ERROR_CODE
            errorData.msg = "网络异常，请检查网络设置`"
            return errorData
        }
        // Checked top to bottom. For example, an SSLHandshakeException with the network up yields
        // SERVER_ERROR_CODE with the certificate-failure message.
        when (it) {
        //判断服务器异常
            is HttpException -> {
                // An HttpException with a code not listed, such as 400, is reported as a server
                // error too.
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
                // Parsing failures are reported as LOCAL_ERROR_CODE because they do not come from
                // the server's status.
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
                // Timeouts from the Apache connection layer and from java.net sockets share one
                // message and one code.
                errorData.code = BaseResult.SERVER_ERROR_CODE
                errorData.msg = "连接超时~"
                return errorData
            }
        //其他异常
            else -> {
                // Unmatched exceptions fall back to LOCAL_ERROR_CODE with the unknown-error
                // message.
                errorData.code = BaseResult.LOCAL_ERROR_CODE
                errorData.msg = "未知错误~"
                return errorData
            }
        }
        return errorData
    }
}
