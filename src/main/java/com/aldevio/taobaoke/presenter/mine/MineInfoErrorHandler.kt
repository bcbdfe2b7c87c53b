/*
 * Maps a failure of the zipped fans-count and user-info stream to a BaseResult of UserInfoEntity
 * that holds only an error code and a message, which onErrorReturn then emits in place of the
 * error. The check order matches the other handlers: no network wins over every exception type,
 * HTTP errors come next, then parse, connect, SSL and timeout errors, and anything else counts as
 * local.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.entity.UserInfoEntity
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

object MineInfoErrorHandler : Function<Throwable, BaseResult<UserInfoEntity>> {
    override fun apply(throwable: Throwable): BaseResult<UserInfoEntity> {
        // Prints every incoming error before it is mapped, so the stack trace is kept even though
        // the stream itself recovers.
        throwable.printStackTrace()
        val result =
            BaseResult::class.java.newInstance() as BaseResult<UserInfoEntity>
        result.apply {
            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                this.code = BaseResult.NETWORK_ERROR_CODE
                this.msg = "网络异常，请检查网络设置`"
            } else if (throwable is HttpException) {
                // Statuses outside this list, such as 400, are reported as a server error too.
                when (throwable.code()) {
                    401, 408, 500
                    , 403, 404,
                    502, 503, 504 -> {
                        this.code = BaseResult.SERVER_ERROR_CODE
                        this.msg = "服务器开小差啦~"
                    }
                    else -> {
                        this.code = BaseResult.SERVER_ERROR_CODE
                        this.msg = "服务器开小差啦~"
                    }
                }
            } else if (throwable is JsonParseException
                || throwable is JSONException
                || throwable is ParseException
                || throwable is MalformedJsonException) {
                this.code = BaseResult.LOCAL_ERROR_CODE
                this.msg = "数据解析失败~"
            } else if (throwable is ConnectException) {
                // A refused connection while the device still reports a network lands here as a
                // server error, not a network one.
                this.code = BaseResult.SERVER_ERROR_CODE
                this.msg = "连接失败~"
            } else if (throwable is SSLHandshakeException) {
                this.code = BaseResult.SERVER_ERROR_CODE
                this.msg = "证书验证失败~"
            } else if (throwable is ConnectTimeoutException) {
                this.code = BaseResult.SERVER_ERROR_CODE
                this.msg = "连接超时~"
            } else if (throwable is SocketTimeoutException) {
                this.code = BaseResult.SERVER_ERROR_CODE
                this.msg = "连接超时~"
            } else {
                // Worked case: an exception thrown inside MineInfoCombiner reaches this handler
                // through zip while the network is up, matches no branch above and yields
                // LOCAL_ERROR_CODE.
                this.code = BaseResult.LOCAL_ERROR_CODE
                this.msg = "未知错误~"
            }
        }
        return result
    }
}
