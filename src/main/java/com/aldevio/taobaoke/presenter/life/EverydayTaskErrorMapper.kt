/*
 * Maps a failure of the zipped everyday-task stream to a BaseResult<List<TaskEntity>>, the same
 * type the stream emits on success, so onErrorReturn can pass it on as a normal item. apply
 * creates a blank result reflectively and fills in code and msg, checking connectivity first and
 * then the exception type. The task list itself is left as the new instance has it.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.entity.TaskEntity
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
 * Description：将请求异常转换为错误结果
 *
 */
internal object EverydayTaskErrorMapper : Function<Throwable, BaseResult<List<TaskEntity>>> {
    /**
     * Branch order decides the code. An offline device yields NETWORK_ERROR_CODE whatever was
     * thrown. Online, HttpException and connection, handshake and timeout errors give
     * SERVER_ERROR_CODE, while parse errors and anything unmatched give LOCAL_ERROR_CODE.
     */
    override fun apply(it: Throwable): BaseResult<List<TaskEntity>> {
        it.printStackTrace()
        @Suppress("UNCHECKED_CAST")
        val result = BaseResult::class.java.newInstance() as BaseResult<List<TaskEntity>>
        // Connectivity is read through NetworkContextWrapper.context at the moment the error is
        // mapped, not when the request was sent.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
        } else if (it is HttpException) {
            // Both arms set identical values, so a 503 and, say, a 429 produce the same result.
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
        return result
    }
}
