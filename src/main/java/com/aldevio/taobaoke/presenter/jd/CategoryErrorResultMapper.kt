/*
 * Converts any failure of the category goods request into a BaseResult with an error code and a
 * user-facing message, so the stream can still emit a result. Network availability is checked
 * first, so when the device is offline every failure is reported as a network error, whatever its
 * type. Otherwise the exception type picks the code: HTTP, connection, certificate and timeout
 * failures get the server code, while parsing and unrecognised failures get the local code.
 */
package com.aldevio.taobaoke.presenter.jd

import android.net.ParseException
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Turns a request failure into a BaseResult carrying an error code and message.
 */
object CategoryErrorResultMapper : Function<Throwable, BaseResult<List<BaseGoodsItem>>> {

    override fun apply(it: Throwable): BaseResult<List<BaseGoodsItem>> {
        it.printStackTrace()
        // The result is built through its no-argument constructor, and the cast only fixes the
        // type parameter; exactly one branch below fills in code and msg.
        val result: BaseResult<List<BaseGoodsItem>> = BaseResult::class.java.newInstance() as BaseResult<List<BaseGoodsItem>>
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) { //先检查网络
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // Status codes outside this list, such as 400, are reported as a server error too.
            when (it.code()) {
                // Both branches set identical values, so the HTTP status code does not change the
                // result.
                401, 403, 404, 408, 500 //上面这些都是 HTTP 1.1定义的状态码
                , 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            } //可根据code进行相对应的设置提示文字
        } else if (it is JsonParseException || it is JSONException
                || it is ParseException || it is MalformedJsonException) {
            // Parsing failures are treated as client-side, so they get LOCAL_ERROR_CODE rather
            // than the server code.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            // Host错误
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            //证书验证失败
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            //连接超时
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            /**超时*/
            result.code = BaseResult.SERVER_ERROR_CODE
            // Connect and socket timeouts end with the same code and message, so the view cannot
            // tell them apart.
            result.msg = "连接超时~"
        } else {
            // Other failures land here as local errors, for example an UnknownHostException,
            // because it is not a ConnectException.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }

        return result
    }
}
