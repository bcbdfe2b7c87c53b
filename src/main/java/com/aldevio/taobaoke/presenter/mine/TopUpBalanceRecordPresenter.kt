/*
 * Loads a page of balance top-up records through MineModel and hands the result to the view on the
 * main thread. The one list method subscribes to the model's call on the io scheduler and passes
 * the start time with 700L to two consumers on the io thread. It then switches to the main thread,
 * where onErrorReturn maps every failure to a BaseResult with a code and message. The view's
 * single callback therefore sees successful pages and mapped failures alike. The model field must
 * be set by createModel before the list is requested.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.TopUpBalanceRecordEntity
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
 * Presenter for the top-up record list; it pairs an ITopUpBalanceRecordView with a MineModel via
 * BasePresenter and implements the matching contract.
 */
class TopUpBalanceRecordPresenter(v: MineContract.ITopUpBalanceRecordView) : BasePresenter<MineContract.ITopUpBalanceRecordView, MineModel>(v), MineContract.ITopUpBalanceRecordPresenter {

    /**
     * Creates the MineModel used by getTopUpBalanceRecordList; if model is still null at request
     * time, the !! there throws.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Each call starts an independent request with the given HttpRequest, so two quick calls
     * produce two separate callbacks to the view.
     */
    override fun getTopUpBalanceRecordList(request: HttpRequest) {
        // Shared by both consumers below so that success and error paths measure from the same
        // request start time.
        val currentTimeMillis = System.currentTimeMillis()
        // subscribeOn(io) runs the model call off the main thread; the consumers before observeOn
        // see results on the io thread, and doOnSubscribe hands this presenter to
        // AddSubscriptionConsumer when subscription happens.
        model!!.getTopUpBalanceRecordList(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(object : Function<Throwable, BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>?> {
                    // Runs on the main thread and never returns null, so every error ends as one
                    // emitted result followed by completion.
                    override fun apply(t: Throwable): BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>? {
                        // The stack trace is printed for every error, including the offline case
                        // handled first below.
                        t.printStackTrace()
                        // No network at all takes precedence over the concrete error type
                        return if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            // Chosen whenever the device reports no network, whatever t is; a
                            // SocketTimeoutException while offline ends here rather than in the
                            // timeout branch.
                            BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            }
                        } else when (t) {
                            is HttpException -> when (t.code()) {
                                // Listed statuses and the 502/503/504 group end up identical.
                                // Statuses in neither group are reported as a server error too.
                                401,
                                408,
                                500,
                                403,
                                404 -> {
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                502,
                                503,
                                504 -> {
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                else -> {
                                    // The HttpException branches above and this one build
                                    // identical results, so the status code is not passed on to
                                    // the view.
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                            }
                            else -> {
                                // JSON and parse exceptions count as local failures because the
                                // data arrived but could not be read, giving LOCAL_ERROR_CODE.
                                if ((t is JsonParseException) or (t is JSONException) or (t is ParseException) or (t is MalformedJsonException)) {
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    }
                                } else if (t is ConnectException) {
                                    // A refused or failed connection while the network is up is
                                    // blamed on the server side with SERVER_ERROR_CODE.
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    }
                                } else if (t is SSLHandshakeException) {
                                    // A failed TLS handshake is also reported with
                                    // SERVER_ERROR_CODE, with its own message.
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    }
                                } else if (t is ConnectTimeoutException) {
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else if (t is SocketTimeoutException) {
                                    // Same code and message as the ConnectTimeoutException branch
                                    // just above.
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else {
                                    // The fallback for unmatched throwables uses LOCAL_ERROR_CODE,
                                    // unlike the connection failures above.
                                    BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe(object : BaseObserver<BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>, PageWrapperEntity<TopUpBalanceRecordEntity>>() {
                    // Gets every outcome, since onErrorReturn leaves no error for this observer.
                    override fun onNext(t: BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>) {
                        super.onNext(t)
                        // Nothing is delivered when the view is null.
                        view?.onGetTopUpBalanceRecordList(t)
                    }
                })
    }

}
