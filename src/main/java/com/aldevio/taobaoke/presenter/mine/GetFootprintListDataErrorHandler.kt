/*
 * Converts a failed footprint-list request into a BaseResult<List<GoodsItem>> that
 * FootprintPresenter emits through onErrorReturn. It mirrors the clear-footprint handler but is
 * typed for the list payload. The device's connectivity is tested before the throwable's type, and
 * the chain of type checks stops at the first match. Only code and msg are assigned, so the view
 * tells failures apart by NETWORK_ERROR_CODE, SERVER_ERROR_CODE or LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.entity.GoodsItem
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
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

// Turns a request failure into a BaseResult carrying an error code and message.
object GetFootprintListDataErrorHandler: Function<Throwable, BaseResult<List<GoodsItem>>> {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): BaseResult<List<GoodsItem>> {
        val handler = ErrorHandler
        var result: BaseResult<List<GoodsItem>>? = null
        // The stack trace is printed for every failure, whichever branch is taken.
        it.printStackTrace()
        // Reflective construction needs a no-argument BaseResult constructor; if it fails, the
        // declared exceptions escape apply.
        result = BaseResult::class.java.newInstance() as BaseResult<List<GoodsItem>>
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if(it is HttpException) {
            // Status codes outside these eight take the else branch. For example, 400 sets
            // SERVER_ERROR_CODE, just like 502.
            when (it.code()) {
                408, 401, 403, 404, 500 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if(it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
            // JSON and parse failures, whether from Gson or org.json, map to LOCAL_ERROR_CODE.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if(it is ConnectException) {
            // A refused connection gets its own message but the same SERVER_ERROR_CODE as HTTP
            // errors.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if(it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if(it is ConnectTimeoutException) {
            // Both timeout types share one message; ConnectTimeoutException is tested first.
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if(it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // Never null here, because every path assigns result before this point.
        return result
    }
}
