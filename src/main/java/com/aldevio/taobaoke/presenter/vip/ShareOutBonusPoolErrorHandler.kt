/*
 * Maps any error raised while loading the share-out bonus pool into a
 * BaseResult<ShareOutBonusEntity> with an error code and a message. It is used with onErrorReturn
 * in ShareOutBonusPresenter.getShareOutBonusPoolMoney, which lets the view callback receive
 * failures the same way as data. Network availability is decided before the exception type.
 * Online, server, connection and timeout failures give SERVER_ERROR_CODE, while parse and unknown
 * errors give LOCAL_ERROR_CODE.
 */
package com.aldevio.taobaoke.presenter.vip

import android.net.ParseException
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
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

object ShareOutBonusPoolErrorHandler : Function<Throwable, BaseResult<ShareOutBonusEntity>> {
    /**
     * These name the exceptions the reflective instantiation below can raise. Any of them escaping
     * apply turns into an error downstream instead of a fallback result.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(t: Throwable): BaseResult<ShareOutBonusEntity> {
        val errorHandler = ErrorHandler
        t.printStackTrace()
        // The result is created by reflection, so BaseResult must keep a no-argument constructor.
        // The entity type is only asserted by an unchecked cast, and only code and msg are set.
        val tBaseResult = BaseResult::class.java.newInstance() as BaseResult<ShareOutBonusEntity>
        // This comes first, so even a JSON parse failure reports NETWORK_ERROR_CODE if
        // connectivity is gone when the handler runs.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            tBaseResult.code = BaseResult.NETWORK_ERROR_CODE
            tBaseResult.msg = "网络异常，请检查网络设置`"
        } else {
            if (t is HttpException) {
                val code = t.code()
                // Status 403, 504 and an unlisted 400 each end in SERVER_ERROR_CODE with the same
                // message.
                when (code) {
                    401, 408, 500, 403, 404 -> {
                        tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                        tBaseResult.msg = "服务器开小差啦~"
                    }
                    502, 503, 504 -> {
                        tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                        tBaseResult.msg = "服务器开小差啦~"
                    }
                    else -> {
                        tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                        tBaseResult.msg = "服务器开小差啦~"
                    }
                }
            } else if (t is JsonParseException
                    || t is JSONException
                    || t is ParseException
                    || t is MalformedJsonException) {
                //解析错误
                tBaseResult.code = BaseResult.LOCAL_ERROR_CODE
                tBaseResult.msg = "数据解析失败~"
            } else if (t is ConnectException) {
                tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                tBaseResult.msg = "连接失败~"
            } else if (t is SSLHandshakeException) {
                tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                tBaseResult.msg = "证书验证失败~"
            } else if (t is ConnectTimeoutException) {
                tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                tBaseResult.msg = "连接超时~"
            } else if (t is SocketTimeoutException) {
                tBaseResult.code = BaseResult.SERVER_ERROR_CODE
                tBaseResult.msg = "连接超时~"
            } else {
                //未知错误
                tBaseResult.code = BaseResult.LOCAL_ERROR_CODE
                tBaseResult.msg = "未知错误~"
            }
        }
        // Returned to onErrorReturn, which emits it as the chain's final item in place of the
        // error.
        return tBaseResult
    }
}
