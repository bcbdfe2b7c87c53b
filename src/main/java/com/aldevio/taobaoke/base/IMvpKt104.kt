/*
 * Turns a request's Throwable into a BaseResult whose code and msg describe the failure. apply
 * logs the error, builds an empty BaseResult by reflection, then fills it from the first matching
 * when branch. It holds no state, so the shared INSTANCE can serve every caller.
 */
package com.aldevio.taobaoke.base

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

// Maps a request failure to a BaseResult carrying an error code and message.
class IMvpKt104<T, R : Any> : Function<Throwable, R> {
    companion object {
        @JvmField
        val INSTANCE = IMvpKt104<Any, Any>()
    }

    /**
     * These exceptions come from the newInstance call below, which needs BaseResult to have an
     * accessible no-argument constructor.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        val result = BaseResult::class.java.newInstance()
        when {
            // Checked first, so while the device is offline every failure, even an HttpException
            // or a timeout, is reported with NETWORK_ERROR_CODE.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            // The listed statuses are mapped; any other status, such as 400, is reported as a
            // server error too.
            it is HttpException -> when (it.code()) {
                401, 403, 404, 408, 500, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
            // Parsing failures count as local errors, while the connection, certificate and
            // timeout cases below count as server errors.
            it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            it is ConnectException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is SSLHandshakeException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            // A SocketTimeoutException while online, for example, ends as SERVER_ERROR_CODE with
            // the same message as ConnectTimeoutException.
            it is SocketTimeoutException -> {
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // The cast is unchecked, so R must be BaseResult or a supertype; a mismatch shows up only
        // where the caller uses the value.
        return result as R
    }
}
