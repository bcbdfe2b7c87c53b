/*
 * Runs the confirm-order screen's four server calls (shipping address list, placing an order,
 * paying and a task request) through LifeModel and hands each result to the view. Each method
 * records a start time, subscribes to the model's Observable on an io scheduler and holds any
 * emission or error until a minimum time has passed. It then switches to the main thread.
 * onErrorReturn turns any failure into a BaseResult with an error code and a user message, so each
 * view callback receives one result object for success and failure alike. doTask also clears the
 * saved task string, but only when the request itself did not fail.
 */
package com.aldevio.taobaoke.presenter.life

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.OrderCallbackEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class ConfirmOrderPresenter(v: LifeContract.IConfirmOrderView) : BasePresenter<LifeContract.IConfirmOrderView, LifeModel>(v), LifeContract.IConfirmOrderPresenter {

    /**
     * Supplies the LifeModel that every request method reads through model!!, so this must have
     * run before any of them is called.
     */
    override fun createModel() {
        model = LifeModel()
    }

    // Holds the emission back until at least minTime ms have passed since startTime
    private fun waitAtLeast(startTime: Long, minTime: Long) {
        // Example: with startTime at 1000 and a check at 1120, elapsed is 120; with minTime 300
        // the thread sleeps 180 ms. At 1450 elapsed is 450, which is not below 300, so there is no
        // sleep.
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < minTime) {
            // Blocks the calling thread. Every call site sits before observeOn, so the sleep
            // happens upstream and never on the main thread.
            Thread.sleep(minTime - elapsed)
        }
    }

    override fun getShippingAddress(httpRequest: HttpRequest) {
        // Taken when the method is called, before subscribing, so time spent building and
        // subscribing the chain counts toward the 300 ms floor.
        val currentTimeMillis = System.currentTimeMillis()
        // The !! throws NullPointerException if model is still null, so createModel must have been
        // called first.
        model!!.getShippingAddressList(httpRequest)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTimeMillis, 300L) }
                .doOnError { waitAtLeast(currentTimeMillis, 300L) }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Built by reflection, which needs BaseResult to have an accessible
                    // no-argument constructor or newInstance throws. The cast is unchecked because
                    // the type argument is erased, which lets the same code serve any payload
                    // type.
                    val errorResult = BaseResult::class.java.newInstance() as BaseResult<PageWrapperEntity<ShippingAddressEntity>>
                    //网络异常
                    when {
                        // The connectivity check comes first, so while offline every throwable, an
                        // HttpException included, is reported with NETWORK_ERROR_CODE and the
                        // network-settings message. The type checks below apply only when a
                        // network is available.
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            errorResult.code = BaseResult.NETWORK_ERROR_CODE
                            errorResult.msg = "网络异常，请检查网络设置`"
                        }
                        // All three status groups set SERVER_ERROR_CODE and the same message, so a
                        // 404, a 503 and an unlisted status such as 418 reach the view
                        // identically.
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            else -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                        }
                        // Parsing failures are treated as local rather than server errors and get
                        // LOCAL_ERROR_CODE. The ParseException matched here is
                        // android.net.ParseException, as imported.
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "数据解析失败~"
                        }
                        // A refused or failed connection keeps SERVER_ERROR_CODE but gets its own
                        // connection-failed message, separate from the timeout cases below.
                        throwable is ConnectException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "证书验证失败~"
                        }
                        // Both timeout types produce the same code and message, so the view cannot
                        // tell a connect timeout from a read timeout.
                        throwable is ConnectTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        else -> {
                            // Any throwable not matched above, such as an IllegalStateException
                            // thrown upstream, becomes LOCAL_ERROR_CODE with the unknown-error
                            // message.
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "未知错误~"
                        }
                    }
                    // Returning this value makes the stream emit it as a single onNext and then
                    // complete. An upstream error therefore reaches the observer as a result, not
                    // through onError.
                    errorResult
                }.subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<ShippingAddressEntity>>, PageWrapperEntity<ShippingAddressEntity>>() {
                    // BaseObserver's own onNext runs before the view callback. The view is reached
                    // with a safe call, so if view is null the result is not delivered.
                    override fun onNext(result: BaseResult<PageWrapperEntity<ShippingAddressEntity>>) {
                        super.onNext(result)
                        view?.onGetShippingAddress(result)
                    }
                })
    }

    /**
     * Same pipeline and error mapping as getShippingAddress, but with a 700 ms floor. A response
     * after 250 ms is held for another 450 ms before it moves to the main thread.
     */
    override fun order(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.order(httpRequest)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTimeMillis, 700L) }
                .doOnError { waitAtLeast(currentTimeMillis, 700L) }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // The payload type here is OrderCallbackEntity. Apart from that, the mapping
                    // matches the other methods, so an order failure reaches onOrder as a normal
                    // result object.
                    val errorResult = BaseResult::class.java.newInstance() as BaseResult<OrderCallbackEntity>
                    //网络异常
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            errorResult.code = BaseResult.NETWORK_ERROR_CODE
                            errorResult.msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            else -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                        }
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        else -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "未知错误~"
                        }
                    }
                    errorResult
                }.subscribe(object : BaseObserver<BaseResult<OrderCallbackEntity>, OrderCallbackEntity>() {
                    override fun onNext(result: BaseResult<OrderCallbackEntity>) {
                        super.onNext(result)
                        view?.onOrder(result)
                    }
                })
    }

    /**
     * Same structure as order, including the 700 ms floor. The result, whether real or built in
     * onErrorReturn, is delivered through onPay.
     */
    override fun pay(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.pay(httpRequest)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTimeMillis, 700L) }
                .doOnError { waitAtLeast(currentTimeMillis, 700L) }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Built the same way as the other error results, with payload type
                    // PayCallbackEntity.
                    val errorResult = BaseResult::class.java.newInstance() as BaseResult<PayCallbackEntity>
                    //网络异常
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            errorResult.code = BaseResult.NETWORK_ERROR_CODE
                            errorResult.msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            else -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                        }
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        else -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "未知错误~"
                        }
                    }
                    errorResult
                }.subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                    override fun onNext(result: BaseResult<PayCallbackEntity>) {
                        super.onNext(result)
                        view?.onPay(result)
                    }
                })
    }

    /**
     * Calls doNoviceTask with a 300 ms floor and the shared error mapping. It also tracks whether
     * the upstream failed, so that onNext can tell a real result from a substituted one.
     */
    override fun doTask(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        // Captured by the lambdas below. It stays false for a normal emission and becomes true
        // only through doOnError, which runs before the error passes observeOn and reaches
        // onErrorReturn.
        var failed = false
        model!!.doNoviceTask(httpRequest)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext { waitAtLeast(currentTimeMillis, 300L) }
                .doOnError {
                    // Set before sleeping, so the flag is already true by the time the substituted
                    // result is built and delivered on the main thread.
                    failed = true
                    waitAtLeast(currentTimeMillis, 300L)
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Typed BaseResult<Any> to match the observer below, which accepts any payload
                    // type.
                    val errorResult = BaseResult::class.java.newInstance() as BaseResult<Any>
                    //网络异常
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            errorResult.code = BaseResult.NETWORK_ERROR_CODE
                            errorResult.msg = "网络异常，请检查网络设置`"
                        }
                        // As in the other methods, every HTTP status ends with SERVER_ERROR_CODE
                        // and the same message.
                        throwable is HttpException -> when (throwable.code()) {
                            401, 408, 500, 403, 404 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            502, 503, 504 -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                            else -> {
                                errorResult.code = BaseResult.SERVER_ERROR_CODE
                                errorResult.msg = "服务器开小差啦~"
                            }
                        }
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            errorResult.code = BaseResult.SERVER_ERROR_CODE
                            errorResult.msg = "连接超时~"
                        }
                        else -> {
                            errorResult.code = BaseResult.LOCAL_ERROR_CODE
                            errorResult.msg = "未知错误~"
                        }
                    }
                    errorResult
                }.subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    // Runs on the main thread for both the real response and the error result
                    // built in onErrorReturn. Only the flag distinguishes the two.
                    override fun onNext(result: BaseResult<Any>) {
                        super.onNext(result)
                        // The saved task is cleared on every result except the error results
                        // produced by onErrorReturn, so a failed call keeps it.
                        if (!failed) {
                            SavedData.instance.task=""//清空新手任务
                        }
                        // The view is notified in both cases, after the saved task has or has not
                        // been cleared, so onDoTask receives failures as well as successes.
                        view?.onDoTask(result)
                    }
                })
    }
}
