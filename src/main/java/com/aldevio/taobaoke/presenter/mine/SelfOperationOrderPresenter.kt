/*
 * Runs the requests for self-operated orders (loading the list, cancelling an order, confirming
 * receipt and cancelling a refund) through MineModel and hands each result to the view. Every
 * request method builds the same RxJava chain. The model call runs on the io scheduler and is held
 * back by waitAtLeast to a minimum duration counted from when the method was called. It then
 * switches to the main thread, where a BaseObserver passes the result to the matching view
 * callback. Failures are turned by handleError into a result of the same type, so errors reach the
 * view through the same callback as successes.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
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

class SelfOperationOrderPresenter(v: MineContract.ISelfOperationOrderView) : BasePresenter<MineContract.ISelfOperationOrderView, MineModel>(v), MineContract.ISelfOperationOrderPresenter {

    /**
     * Must run before any request method, because each one reads model with !! and would throw if
     * it were still null.
     */
    override fun createModel() {
        model = MineModel()
    }

    override fun getSelfOperationOrderListData(request: HttpRequest) {
        val disposable = model!!.getSelfOperationOrderListData(request)
        // The time is taken when the method is called, not when the chain subscribes, and
        // waitAtLeast measures from here. With a 300 ms floor, a response that arrives after 120
        // ms is held for 180 ms more.
        val currentTime = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so the padding sleep blocks an io thread
        // and not the main thread. onErrorReturn is the last step before subscribe, so an upstream
        // error becomes an ordinary result and reaches onNext rather than onError. doOnSubscribe
        // passes the disposable to addSubscription as soon as the chain starts.
        disposable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTime, 300L) }
                .doOnError { waitAtLeast(currentTime, 300L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { handleError(it) }
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>, PageWrapperEntity<SelfOperationOrderEntity>>() {
                    override fun onNext(t: BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>) {
                        super.onNext(t)
                        // BaseObserver's own onNext handling runs first. The view callback is
                        // skipped when view is null.
                        view?.onGetOrderListData(t)
                    }
                })

    }

    /**
     * 取消自营订单
     */
    override fun cancelSelfOperationOrder(orderId: String) {
        val disposable = model!!.cancelSelfOperationOrder(orderId)
        val currentTime = System.currentTimeMillis()
        // Same chain as the list request, but with a 700 ms minimum instead of 300 ms.
        disposable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTime, 700L) }
                .doOnError { waitAtLeast(currentTime, 700L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { handleError(it) }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Receives either the server's reply or a result built by handleError, so
                        // the view must check the code to tell the two apart.
                        view?.onCancelSelfOperationOrder(t)
                    }
                })
    }

    /**
     * 确认收货
     */
    override fun confirmReceiveGoods(orderId: String) {
        val disposable = model!!.confirmReceiveGoods(orderId)
        val currentTime = System.currentTimeMillis()
        disposable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTime, 700L) }
                .doOnError { waitAtLeast(currentTime, 700L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { handleError(it) }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onConfirmReceiveGoods(t)
                    }
                })
    }


    override fun cancelDrawback(orderId: String) {
        // Same pattern as the other order actions, with a 700 ms minimum and the result forwarded
        // to onCancelDrawback.
        val disposable = model!!.cancelDrawback(orderId)
        val currentTime = System.currentTimeMillis()
        disposable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTime, 700L) }
                .doOnError { waitAtLeast(currentTime, 700L) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn { handleError(it) }
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onCancelDrawback(t)
                    }
                })
    }

    /**
     * Keeps the request running for at least [delay] ms after [startTime].
     */
    private fun waitAtLeast(startTime: Long, delay: Long) {
        // If the request already took longer than delay, nothing happens. For example, with delay
        // 700 and spend 900, it returns at once.
        val spend = System.currentTimeMillis() - startTime
        if (spend < delay) {
            Thread.sleep(delay - spend)
        }
    }

    /**
     * Turns a request failure into a result carrying an error code and a message for the user.
     */
    private inline fun <reified T : BaseResult<*>> handleError(it: Throwable): T {
        it.printStackTrace()
        // Because T is reified, the concrete result type inferred at each onErrorReturn call site
        // can be created here. This needs a no-argument constructor that can be called.
        val result = T::class.java.newInstance()
        // The network check comes before any exception test. While offline, every failure, even a
        // SocketTimeoutException, is reported with NETWORK_ERROR_CODE.
        if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
            result.code = BaseResult.NETWORK_ERROR_CODE
            result.msg = "网络异常，请检查网络设置`"
        } else if (it is HttpException) {
            when (it.code()) {
                // Other HTTP status codes are reported as a server error too.
                401, 408, 500, 403, 404, 502, 503, 504 -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
                else -> {
                    result.code = BaseResult.SERVER_ERROR_CODE
                    result.msg = "服务器开小差啦~"
                }
            }
        } else if (it is JsonParseException || it is JSONException
                || it is ParseException || it is MalformedJsonException) {
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "数据解析失败~"
        } else if (it is ConnectException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接失败~"
        } else if (it is SSLHandshakeException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "证书验证失败~"
        } else if (it is ConnectTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else if (it is SocketTimeoutException) {
            result.code = BaseResult.SERVER_ERROR_CODE
            result.msg = "连接超时~"
        } else {
            // Catches every throwable not matched above, including errors raised inside the
            // chain's own steps, and reports it as a local error.
            result.code = BaseResult.LOCAL_ERROR_CODE
            result.msg = "未知错误~"
        }
        return result
    }

}
