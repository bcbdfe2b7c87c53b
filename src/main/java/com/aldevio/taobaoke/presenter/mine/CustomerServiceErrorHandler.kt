/*
 * Turns any error from the customer-service request into a BaseResult that carries an error code
 * and a user-facing message, so that onErrorReturn can emit it as a normal item instead of an
 * error. The checks run in a fixed order: network availability first, then HTTP failures, then
 * parse failures, then connection, certificate and timeout failures. Anything else counts as a
 * local unknown error. Only code and msg are set; data stays as the new instance has it.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.entity.CustomerServiceEntity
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

object CustomerServiceErrorHandler : Function<Throwable, BaseResult<CustomerServiceEntity>> {
    override fun apply(throwable: Throwable): BaseResult<CustomerServiceEntity> {
        throwable.printStackTrace()
        // Built by reflection through the no-arg constructor, so BaseResult must keep an
        // accessible one or this line throws inside the error path itself.
        val result = BaseResult::class.java.newInstance() as BaseResult<CustomerServiceEntity>
        result.apply {
            // Checked before the throwable's type, so while the device is offline every failure,
            // even a parse error, is reported as NETWORK_ERROR_CODE.
            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                this.code = BaseResult.NETWORK_ERROR_CODE
                this.msg = "网络异常，请检查网络设置`"
            } else if (throwable is HttpException) {
                // Other HTTP statuses are reported as a server error too.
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
                // For example, an IllegalStateException raised with the network up matches no
                // branch above and is reported here as a local error, not a server one.
                this.code = BaseResult.LOCAL_ERROR_CODE
                this.msg = "未知错误~"
            }
        }

        return result
    }
}
