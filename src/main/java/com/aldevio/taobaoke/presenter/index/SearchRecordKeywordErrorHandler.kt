/*
 * Converts any error from the search-history list request into a BaseResult, so the history load
 * always reaches the observer as a value. apply is the RxJava Function passed to onErrorReturn, so
 * it runs once for each failed stream. A fresh result gets only code and msg before it is returned
 * to onNext. Connectivity is tested before the throwable's type, so being offline takes priority
 * over every specific cause.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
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

object SearchRecordKeywordErrorHandler : Function<Throwable, BaseResult<List<SearchRecordKeywordEntity>>> {

    override fun apply(t: Throwable): BaseResult<List<SearchRecordKeywordEntity>> {
        // Logged here because the returned result does not keep the throwable.
        t.printStackTrace()

        // Created by reflection with BaseResult's no-argument constructor. The list type is
        // erased, so the cast is unchecked and data is not filled.
        val baseResult = BaseResult::class.java.newInstance() as BaseResult<List<SearchRecordKeywordEntity>>

        // Runs first: when offline, an SSLHandshakeException or a timeout still maps to
        // NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            baseResult.code = BaseResult.NETWORK_ERROR_CODE
            baseResult.msg = "网络异常，请检查网络设置`"
        } else {
            when (t) {
                is HttpException -> {
                    // These eight statuses set code and msg. Any other status, such as 400, is
                    // reported as a server error too. Both groups give the same code and message.
                    when (t.code()) {
                        401, 408, 500, 403, 404 -> {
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
                }
                is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "数据解析失败~"
                }
                //接口请求ConnectException
                is ConnectException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接失败~"
                }
                is SSLHandshakeException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "证书验证失败~"
                }
                is ConnectTimeoutException -> {
                    baseResult.code = BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                }
                is SocketTimeoutException -> {
                    baseResult.code= BaseResult.SERVER_ERROR_CODE
                    baseResult.msg = "连接超时~"
                }
                else -> {
                    baseResult.code = BaseResult.LOCAL_ERROR_CODE
                    baseResult.msg = "未知错误~"
                }
            }
        }
        // onErrorReturn emits this value and then completes the stream.
        return baseResult

    }
}
