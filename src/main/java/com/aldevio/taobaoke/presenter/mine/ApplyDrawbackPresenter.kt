/*
 * Sends a drawback application built from an HttpRequest and reports the server's reply to the
 * view. applyDrawback passes the request to MineModel and subscribes on the io scheduler. It holds
 * any result or error until 700 ms after the call, longer than the 300 ms the other presenters
 * here use. Errors are converted into a BaseResult<Any> with an error code and message, so
 * onApplyDrawback is the single path back to the view for success and failure alike.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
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

class ApplyDrawbackPresenter(
         v:  MineContract.IApplyDrawbackReasonView
) : BasePresenter<MineContract.IApplyDrawbackReasonView, MineModel>(v),
     MineContract.IApplyDrawbackReasonPresenter {
    /**
     * Installs the MineModel that applyDrawback dereferences with model!!.
     */
    override fun createModel() {
        model =  MineModel()
    }

    override fun applyDrawback(httpRequest: HttpRequest) {
        // The HttpRequest is passed through unchanged; its contents are not checked here.
        val observable = model!!.applyDrawbackSelfOperationOrder(httpRequest)
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // hold the result until at least 700 ms have passed since the request started
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // The floor here is 700 ms: a reply at 200 ms sleeps 500 ms more, while one at
                    // 800 ms does not sleep.
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // The same 700 ms floor applies when the request fails.
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // addSubscription receives the Disposable once the chain is subscribed.
                    addSubscription(it)
                }
                .onErrorReturn{
                    it.printStackTrace()
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<Any>
                    // No network takes precedence over every exception check that follows.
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
                        // JSON and parse exceptions are reported with LOCAL_ERROR_CODE rather than
                        // SERVER_ERROR_CODE.
                        result.code = BaseResult.LOCAL_ERROR_CODE
                        result.msg = "\u6570\u636e\u89e3\u6790\u5931\u8d25~"
                    } else if (it is ConnectException) {
                        // Connection failures, TLS handshake failures and both timeout types all
                        // use SERVER_ERROR_CODE and differ only in message.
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
                    // The error result becomes the stream's item, so onNext receives it.
                    result
                }
                .subscribe(object: BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Delivered on the main thread after BaseObserver.onNext; a null view
                        // drops the result.
                        view?.onApplyDrawback(t)
                    }
                })
    }

}
