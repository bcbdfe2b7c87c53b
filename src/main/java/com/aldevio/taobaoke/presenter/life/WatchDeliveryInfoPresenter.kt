/*
 * Fetches delivery information for one order and hands it to the view. getDeliveryInfoData takes
 * the Observable from LifeModel and subscribes to it on the io scheduler. It holds back any result
 * or error until at least 300 ms after the call, then switches to the main thread. Any error is
 * turned into a BaseResult that carries an error code and a fixed message, so the view gets both
 * outcomes through onGetDeliveryInfoData.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.DeliveryInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.LifeModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

class WatchDeliveryInfoPresenter (
         v:  LifeContract.IWatchDeliveryInfoView
) : BasePresenter<LifeContract.IWatchDeliveryInfoView, LifeModel>(v),
     LifeContract.IWatchDeliveryInfoPresenter{
    /**
     * Sets the LifeModel that getDeliveryInfoData reads through model!!, so it must have run
     * before any request or that call throws.
     */
    override fun createModel() {

        model =  LifeModel()

    }

    override fun getDeliveryInfoData(orderId: String) {

        val observable = model!!.getDeliveryInfoData(orderId)
        // The start time is taken when the request is built, just before subscribe, and both
        // padding steps measure from it.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // hold the result until at least 300 ms have passed since the request started
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // For example, a reply after 120 ms sleeps 180 ms more, while one after 450 ms
                    // passes at once. This runs before observeOn, so the sleep happens on the
                    // emitting thread, not the main thread.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // Failures get the same 300 ms floor before onErrorReturn sees them.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The Disposable goes to the presenter's addSubscription as soon as the chain
                    // is subscribed.
                    addSubscription(it)
                }
                .onErrorReturn{
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<DeliveryInfoEntity>
                    // Connectivity is checked first, so with no network every exception type
                    // yields NETWORK_ERROR_CODE.
                    if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                        result.code = BaseResult.NETWORK_ERROR_CODE
                        result.msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e`"
                    } else if (it is HttpException) {
                        // other HTTP status codes are reported as a server error too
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
                    } else if (it is JsonParseException || it is JSONException
                            || it is ParseException || it is MalformedJsonException) {
                        // Parse failures count as local errors, unlike the connection and TLS
                        // cases below, which report SERVER_ERROR_CODE.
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
                    // Returning this value ends the stream with an ordinary onNext instead of
                    // onError.
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<DeliveryInfoEntity>, DeliveryInfoEntity>(){
                    override fun onNext(t: BaseResult<DeliveryInfoEntity>) {
                        super.onNext(t)
                        // Called on the main thread after BaseObserver's own onNext; it is skipped
                        // if the view is null.
                        view?.onGetDeliveryInfoData(t)
                    }
                })



    }

}
