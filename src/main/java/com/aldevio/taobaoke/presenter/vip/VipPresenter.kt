/*
 * Loads the VIP goods list and hands each outcome to the view. createModel builds the model.
 * getGoodsListData takes the model's request stream, runs it on the IO scheduler and passes it
 * through handleDelay. Any error becomes a BaseResult with an error code and a user-facing
 * message, so the observer's onNext gets both successes and failures and forwards each to the
 * view, which decides by code. createModel must run before getGoodsListData, because the model is
 * dereferenced with !!.
 */
package com.aldevio.taobaoke.presenter.vip

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.VipModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class VipPresenter(v: VipContract.IVipView) : BasePresenter<VipContract.IVipView, VipModel>(v), VipContract.IVipPresenter {

    override fun createModel() {
        model = VipModel()
    }

    override fun getGoodsListData(request: HttpRequest) {

        // Throws a NullPointerException if model is still null.
        model!!
                .getGoodsListData(request)
                .let {
                    // startTime is taken when the chain is built, before subscribe, and is passed
                    // to handleDelay together with the presenter and 300.
                    val startTime = System.currentTimeMillis()
                    it.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .handleDelay(this, 300, startTime)
                            // Turns a failed request into a result carrying an error code and message
                            .onErrorReturn { error ->
                                error.printStackTrace()
                                // Generic types are erased at runtime, so the BaseResult created
                                // by reflection needs an unchecked cast to the response type.
                                // newInstance also requires BaseResult to have an accessible
                                // no-arg constructor.
                                @Suppress("UNCHECKED_CAST")
                                val result = BaseResult::class.java.newInstance() as BaseResult<VipGoodsListWrapperResponse>
                                when {
                                    // This is checked first, so while the device is offline every
                                    // error, including a ConnectException or a timeout, is
                                    // reported with NETWORK_ERROR_CODE rather than by its type.
                                    !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                        result.code = BaseResult.NETWORK_ERROR_CODE
                                        result.msg = "网络异常，请检查网络设置`"
                                    }
                                    // Every HTTP status, listed or not, gives SERVER_ERROR_CODE
                                    // and the same message.
                                    error is HttpException -> when (error.code()) {
                                        401, 403, 404, 408, 500, 502, 503, 504 -> {
                                            result.code = BaseResult.SERVER_ERROR_CODE
                                            result.msg = "服务器开小差啦~"
                                        }
                                        else -> {
                                            result.code = BaseResult.SERVER_ERROR_CODE
                                            result.msg = "服务器开小差啦~"
                                        }
                                    }
                                    // A parse failure means data arrived but could not be read, so
                                    // it counts as a local error rather than a server error.
                                    error is JsonParseException || error is JSONException
                                            || error is ParseException || error is MalformedJsonException -> {
                                        result.code = BaseResult.LOCAL_ERROR_CODE
                                        result.msg = "数据解析失败~"
                                    }
                                    error is ConnectException -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "连接失败~"
                                    }
                                    error is SSLHandshakeException -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "证书验证失败~"
                                    }
                                    error is ConnectTimeoutException -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "连接超时~"
                                    }
                                    error is SocketTimeoutException -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "连接超时~"
                                    }
                                    else -> {
                                        result.code = BaseResult.LOCAL_ERROR_CODE
                                        result.msg = "未知错误~"
                                    }
                                }
                                result
                            }
                }.subscribe(object : BaseObserver<BaseResult<VipGoodsListWrapperResponse>, VipGoodsListWrapperResponse>(){
                    override fun onNext(t: BaseResult<VipGoodsListWrapperResponse>) {
                        super.onNext(t)

                        // view?. skips the callback when the presenter holds no view.
                        view?.onGetGoodsListData(t)
                    }
                })


    }
}
