/*
 * Converts any Throwable from the JD similar-goods search into a BaseResult<List<GoodsItem>>
 * carrying an error code and message. Because SimilarPresenter uses it with onErrorReturn, the
 * view receives a failure as an ordinary item. Each apply call does three things in order. It
 * prints the stack trace, builds a blank result by reflection, and then chooses the code. The
 * connectivity state decides first, and the exception type decides second.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.aldevio.taobaoke.entity.GoodsItem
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
 * 京东搜索错误处理
 */
object JdSimilarGoodsErrorHandler : Function<Throwable, BaseResult<List<GoodsItem>>> {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(it: Throwable): BaseResult<List<GoodsItem>> {
        it.printStackTrace()
        @Suppress("UNCHECKED_CAST")
        val result = BaseResult::class.java.newInstance() as BaseResult<List<GoodsItem>>
        // This runs before any type test, so with no network even an HttpException or a timeout is
        // reported as NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (it is HttpException) {
            // Other HTTP codes are reported as a server error too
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
            // Parse failures and the unknown fallback below get LOCAL_ERROR_CODE. Connect,
            // handshake and timeout failures get SERVER_ERROR_CODE.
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
        return result
    }
}
