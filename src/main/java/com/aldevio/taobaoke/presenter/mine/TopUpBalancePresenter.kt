/*
 * Requests a balance top-up order through MineModel and delivers a BaseResult<PayCallbackEntity>
 * to the view on the main thread. The one request method builds an RxJava chain. The model's call
 * is subscribed on the io scheduler, and the request's start time and 700L go to two consumers.
 * Results then move to the main thread, and onErrorReturn turns any Throwable into a BaseResult
 * carrying a code and message. The view gets one callback for both success and failure and has to
 * tell them apart by code.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Binds an ITopUpBalanceView to a MineModel through BasePresenter and implements the top-up
 * presenter contract; the view goes straight to the base constructor.
 */
class TopUpBalancePresenter(v: MineContract.ITopUpBalanceView) : BasePresenter<MineContract.ITopUpBalanceView, MineModel>(v), MineContract.ITopUpBalancePresenter {

    /**
     * Assigns a fresh MineModel to the inherited model field; topUpBalanceOrderAndPay reads it
     * with !! and throws a NullPointerException if this has not run first.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Passes the caller's HttpRequest unchanged to the model and returns nothing; the outcome
     * arrives later through onTopUpBalanceOrderAndPay on the view.
     */
    override fun topUpBalanceOrderAndPay(request: HttpRequest) {
        // Taken just before the chain is built and subscribed, so DelayConsumer and
        // DelayErrorConsumer both receive the same starting moment for this request.
        val currentTimeMillis = System.currentTimeMillis()
        // Operator order sets the threads: doOnNext and doOnError sit above observeOn and run on
        // the io thread, while onErrorReturn and the observer sit below it and run on the main
        // thread.
        model!!.topUpBalanceOrderAndPay(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(object : Function<Throwable, BaseResult<PayCallbackEntity>?> {
                    // Returns a non-null result on every path, so after an error the stream emits
                    // that result and completes instead of signalling onError.
                    override fun apply(t: Throwable): BaseResult<PayCallbackEntity>? {
                        t.printStackTrace()
                        // No network at all takes precedence over the concrete error type
                        return if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            // The offline check comes first, so an HttpException with status 500
                            // raised while no network is available yields NETWORK_ERROR_CODE here,
                            // not SERVER_ERROR_CODE.
                            BaseResult<PayCallbackEntity>().apply {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            }
                        } else when (t) {
                            is HttpException -> when (t.code()) {
                                // These statuses, plus 502/503/504, set SERVER_ERROR_CODE. Any
                                // other HTTP status is reported as a server error too.
                                401,
                                408,
                                500,
                                403,
                                404 -> {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                502,
                                503,
                                504 -> {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                else -> {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                            }
                            else -> {
                                // The four parse-failure types share LOCAL_ERROR_CODE; for
                                // example, a MalformedJsonException with the network up lands here
                                // rather than in the final fallback branch.
                                if ((t is JsonParseException) or (t is JSONException) or (t is ParseException) or (t is MalformedJsonException)) {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    }
                                } else if (t is ConnectException) {
                                    // The connection, TLS and timeout branches below all report
                                    // SERVER_ERROR_CODE and differ only in msg.
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    }
                                } else if (t is SSLHandshakeException) {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    }
                                } else if (t is ConnectTimeoutException) {
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else if (t is SocketTimeoutException) {
                                    // Shares its message with the ConnectTimeoutException branch
                                    // above, so the view cannot tell these two timeout types
                                    // apart.
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else {
                                    // Any Throwable not matched above, such as a plain
                                    // IOException, is treated as a local error.
                                    BaseResult<PayCallbackEntity>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe(object : BaseObserver<BaseResult<PayCallbackEntity>, PayCallbackEntity>() {
                    // Receives both real responses and the results built in onErrorReturn, after
                    // BaseObserver's own onNext handling.
                    override fun onNext(t: BaseResult<PayCallbackEntity>) {
                        super.onNext(t)
                        // If the view is null the result is dropped without a callback.
                        view?.onTopUpBalanceOrderAndPay(t)
                    }
                })
    }
}
