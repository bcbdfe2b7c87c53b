/*
 * Maps a failed add-or-modify shipping address request to a BaseResult that carries an error code
 * and a message. This lets the presenter's onErrorReturn emit it as an ordinary item. The device's
 * network state is checked first. Then the throwable is matched by type in a fixed order, and
 * whatever matches nothing falls through to an unknown local error.
 */
package com.aldevio.taobaoke.presenter.life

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

object EditShippingAddressErrorHandler : Function<Throwable, BaseResult<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Throwable): BaseResult<Any> {
        var baseResult: BaseResult<Any>
        val handler = ErrorHandler
        t.printStackTrace()
        // Created by reflection, so BaseResult must keep a no-argument constructor. The result
        // type is forced by an unchecked cast.
        baseResult = BaseResult::class.java.newInstance() as BaseResult<Any>
        // An offline device wins over every other case. A timeout or an HTTP failure seen while
        // offline is still reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {  //网络错误
            // Statuses outside these three groups are reported as a server error too.
            when (t.code()) {
                401, 408, 500 -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "服务器开小差啦~"
                }
                403, 404 -> {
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
        } else if (   //均视为解析错误
            t is JsonParseException ||
            t is JSONException ||
            t is android.net.ParseException || t is MalformedJsonException
        ) {  //本地错误
            // The four parse exception types from Gson, org.json and Android are treated alike and
            // marked as a local error.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            // ConnectException, SSLHandshakeException and the two timeout types each get their own
            // message, but all of them share SERVER_ERROR_CODE.
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接失败~"
        } else if (t is SSLHandshakeException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException || t is SocketTimeoutException) {
            baseResult.code = BaseResult.SERVER_ERROR_CODE
            baseResult.msg = "连接超时~"
        } else {
            // The fallback. For example, an IllegalStateException lands here with
            // LOCAL_ERROR_CODE.
            baseResult.code = BaseResult.LOCAL_ERROR_CODE
            baseResult.msg = "未知错误~"
        }
        return baseResult
    }
}
