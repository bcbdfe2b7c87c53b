/*
 * Maps a failed category goods-list request to a BaseResult with an error code and a user-facing
 * message, which onErrorReturn in the presenter emits as an ordinary item. The device's
 * connectivity is checked first; only when the network is available does the exception's class
 * decide between SERVER_ERROR_CODE and LOCAL_ERROR_CODE. No list data is filled in, so callers
 * tell failure apart by the code.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.functions.Function
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

object CategoryErrorHandler: Function<Throwable, BaseResult<List<BaseGoodsItem>>> {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun apply(t: Throwable): BaseResult<List<BaseGoodsItem>> {
        t.printStackTrace()
        // newInstance needs a no-argument constructor on BaseResult it can call; otherwise
        // IllegalAccessException or InstantiationException is thrown from apply, which is why they
        // are declared.
        val ex = BaseResult::class.java.newInstance() as BaseResult<List<BaseGoodsItem>>
        // Runs first, so being offline wins over the error's type: a ConnectException with no
        // network gives NETWORK_ERROR_CODE, not the connection-failure message.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            ex.code = BaseResult.NETWORK_ERROR_CODE
            ex.msg = "网络异常，请检查网络设置`"
        } else if (t is HttpException) {
            // Other status codes, e.g. 400, are reported as a server error too.
            when (t.code()) {
                401, 408, 500, 403, 404 -> {
                    ex.code = BaseResult.SERVER_ERROR_CODE
                    ex.msg = "服务器开小差啦~"
                }
                502, 503, 504 -> {
                    ex.code = BaseResult.SERVER_ERROR_CODE
                    ex.msg = "服务器开小差啦~"
                }
                else -> {
                    ex.code = BaseResult.SERVER_ERROR_CODE
                    ex.msg = "服务器开小差啦~"
                }
            }
        } else if (t is JsonParseException
            || t is JSONException
            || t is ParseException
            || t is MalformedJsonException
        ) {
            // Parse failures mean the response could not be read, and are coded LOCAL_ERROR_CODE,
            // e.g. for a JSONException.
            ex.code = BaseResult.LOCAL_ERROR_CODE
            ex.msg = "数据解析失败~"
        } else if (t is ConnectException) {
            ex.code = BaseResult.SERVER_ERROR_CODE
            ex.msg = "连接失败~"
        } else if (t is SSLHandshakeException) {
            ex.code = BaseResult.SERVER_ERROR_CODE
            ex.msg = "证书验证失败~"
        } else if (t is ConnectTimeoutException) {
            ex.code = BaseResult.SERVER_ERROR_CODE
            ex.msg = "连接超时~"
        } else if (t is SocketTimeoutException) {
            ex.code = BaseResult.SERVER_ERROR_CODE
            ex.msg = "连接超时~"
        } else {
            // Catch-all for any remaining throwable type, also LOCAL_ERROR_CODE.
            ex.code = BaseResult.LOCAL_ERROR_CODE
            ex.msg = "未知错误~"
        }
        return ex
    }
}
