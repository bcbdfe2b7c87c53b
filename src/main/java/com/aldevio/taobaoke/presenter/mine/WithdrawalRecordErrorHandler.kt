/*
 * Converts any Throwable raised by a withdrawal-record request into a BaseResult with an error
 * code and a message, so an RxJava onErrorReturn can emit a normal value instead of ending the
 * stream with an error. The network check runs first, so while the device is offline every
 * exception, HTTP and parse failures included, gets NETWORK_ERROR_CODE. Otherwise the exception
 * type picks the code: HTTP, connect, SSL-handshake and timeout failures give SERVER_ERROR_CODE,
 * while JSON or parse failures and any unrecognised type give LOCAL_ERROR_CODE.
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

class WithdrawalRecordErrorHandler<T, R> : Function<Throwable, R> {
    override fun apply(it: Throwable): R {
        it.printStackTrace()
        // Built reflectively through the no-argument constructor; if that fails, the exception
        // propagates out of apply and therefore out of onErrorReturn.
        val result = BaseResult::class.java.newInstance()
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (it is HttpException) {
            // other HTTP codes are reported as a server error too
            when (it.code()) {
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "\u670d\u52a1\u5668\u5f00\u5c0f\u5dee\u5566~"
                }
            }
        } else if (it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u5931\u8d25~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else if (it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "\u8fde\u63a5\u8d85\u65f6~"
        } else {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "\u672a\u77e5\u9519\u8bef~"
        }
        // The cast is unchecked and erased, so it cannot fail here; if R were not a BaseResult
        // type, the failure would appear later, where the value is used.
        @Suppress("UNCHECKED_CAST")
        return result as R
    }
}
