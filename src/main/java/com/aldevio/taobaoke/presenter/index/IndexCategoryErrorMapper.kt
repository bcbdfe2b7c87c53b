/*
 * Converts any error from the category request into a SuperBaseResult carrying a code and a
 * user-facing message, so the stream ends with a value instead of an error. Network unavailability
 * is checked first, then HTTP errors, parse errors, connection, certificate and timeout failures
 * in that order. Anything unmatched becomes a local unknown error. HTTP and connection problems
 * get SERVER_ERROR_CODE, while parse and unknown errors get LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.SuperBaseResult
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

object IndexCategoryErrorMapper : Function<Throwable,
    SuperBaseResult<List<CategoryItem>>> {
    override fun apply(it: Throwable): SuperBaseResult<List<CategoryItem>> {
        it.printStackTrace()
        // Built by reflection, so SuperBaseResult needs an accessible no-arg constructor;
        // otherwise newInstance throws inside apply and the error reaches the subscriber. It is
        // viewed as BaseResult to set code and msg.
        val result = SuperBaseResult::class.java.newInstance() as BaseResult<*>
        // Checked before the exception type, so for example a SocketTimeoutException while offline
        // is still reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            // HTTP codes not listed are reported as a server error too.
            when (it.code()) {
                401, 408, 500, 403, 404, 502, 503, 504 -> {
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
            || it is MalformedJsonException
        ) {
            result.code = BaseResult.LOCAL_ERROR_CODE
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
            result.msg = "连接超时~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        // Unchecked but holds at runtime, since the instance was created from SuperBaseResult.
        @Suppress("UNCHECKED_CAST")
        return result as SuperBaseResult<List<CategoryItem>>
    }

}
