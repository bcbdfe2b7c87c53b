/*
 * Turns a Throwable from an RxJava stream into a BaseResult holding an error code and a
 * user-facing Chinese message, so a failure can continue as an ordinary result. apply checks
 * connectivity first, then the exception type in a fixed order. It holds no state, so the single
 * INSTANCE can serve every stream.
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
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class ErrorToResult<T, R> : Function<Throwable, R> {

    /**
     * newInstance needs an accessible no-argument BaseResult constructor; without one these
     * exceptions escape apply.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        //判断异常类型
        val result = BaseResult::class.java.newInstance()
        // The first matching branch wins, so being offline outranks the exception type: a
        // JsonParseException raised with no network still yields NETWORK_ERROR_CODE.
        when {
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE//网络异常
                result.msg = "网络异常，请检查网络设置`"
            }
            it is HttpException -> run {//HTTP错误
                // Every status, listed or not, ends the same way: 404 and 502 both give
                // SERVER_ERROR_CODE and one message.
                when (it.code()) {
                    401, 408, 500, 403, 404 -> {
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
            }
            it is JsonParseException
                    || it is JSONException
                    || it is ParseException
                    || it is MalformedJsonException -> run {//数据解析错误
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            it is ConnectException -> run {//连接错误
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            it is SSLHandshakeException -> run {//证书验证错误
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            it is ConnectTimeoutException -> run {//连接超时错误
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            it is java.net.SocketTimeoutException -> {//连接超时错误
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> run {// 未知错误
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        // The cast is unchecked, so R must be BaseResult or a supertype where this is used.
        return result as R
    }

    companion object {

        val INSTANCE = ErrorToResult<Any, Any>()
    }
}
