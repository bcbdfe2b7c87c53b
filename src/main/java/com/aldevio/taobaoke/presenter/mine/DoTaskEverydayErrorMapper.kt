/*
 * Converts a throwable from a request stream into a BaseResult with an error code and a
 * user-facing message, so onErrorReturn can hand the failure to the observer's onNext as an
 * ordinary item. Connectivity is checked first, then the throwable's type is tested in order, and
 * the first match wins. Every branch sets both code and msg, and nothing else on the result is
 * filled in.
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

object DoTaskEverydayErrorMapper : Function<Throwable, BaseResult<Any>> {
    override fun apply(throwable: Throwable): BaseResult<Any> {
        throwable.printStackTrace()
        // Reflection needs a no-argument BaseResult constructor; if it throws, the exception
        // leaves apply, and the stream ends with an error instead of a result.
        val result = BaseResult::class.java.newInstance() as BaseResult<Any>
        when {
            // Because this check comes first, every throwable is reported as NETWORK_ERROR_CODE
            // while the device is offline, even a parse error.
            !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                result.code = BaseResult.NETWORK_ERROR_CODE
                result.msg = "网络异常，请检查网络设置`"
            }
            // Unlisted status codes, such as 400, still take this branch and are reported as a
            // server error too.
            throwable is HttpException -> when (throwable.code()) {
                401, 408, 500, 403, 404 -> {
                    //服务器开小差啦~
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    //服务器开小差啦~
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    //服务器开小差啦~
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
            // Failures to parse the response are local errors (LOCAL_ERROR_CODE), while the
            // transport failures below use SERVER_ERROR_CODE.
            throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                //数据解析错误
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "数据解析失败~"
            }
            throwable is ConnectException -> {
                //连接失败
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接失败~"
            }
            throwable is SSLHandshakeException -> {
                //证书验证失败
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "证书验证失败~"
            }
            throwable is ConnectTimeoutException -> {
                //连接超时
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            // A read timeout uses the same message as a connect timeout, so msg cannot tell them
            // apart.
            throwable is SocketTimeoutException -> {
                //读取数据超时
                result.code = BaseResult.SERVER_ERROR_CODE
                result.msg = "连接超时~"
            }
            else -> {
                //未知错误
                result.code = BaseResult.LOCAL_ERROR_CODE
                result.msg = "未知错误~"
            }
        }
        return result
    }
}
