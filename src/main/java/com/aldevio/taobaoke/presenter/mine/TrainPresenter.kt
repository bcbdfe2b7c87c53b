/*
 * Fetches a train image URL through MineModel and returns it to the view as a BaseResult<String>
 * on the main thread. The request runs on the io scheduler, and two consumers receive the start
 * time and 300L. Results then cross to the main thread, where onErrorReturn converts each failure
 * into a coded result. The view gets one callback whether the fetch worked or not. model must be
 * created by createModel before getTrainImageUrl is called.
 */
package com.aldevio.taobaoke.presenter.mine

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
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
 * Connects an ITrainView to a MineModel through BasePresenter and implements the train presenter
 * contract.
 */
class TrainPresenter(v: MineContract.ITrainView) : BasePresenter<MineContract.ITrainView, MineModel>(v), MineContract.ITrainPresenter {

    /**
     * Supplies the MineModel that getTrainImageUrl dereferences with !!; without it the call
     * throws a NullPointerException.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Takes no request argument and asks the model for the image URL directly; the result reaches
     * the view through onGetTrainImageUrl.
     */
    override fun getTrainImageUrl() {
        // Start time for the two consumers, which here get 300L instead of the 700L used by the
        // other presenters in this package.
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError run on the io thread because they precede observeOn;
        // onErrorReturn and the observer run on the main thread.
        model!!.getTrainImageUrl()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(object : Function<Throwable, BaseResult<String>?> {
                    // No error ever reaches the observer. Each Throwable becomes a result with
                    // code and msg set.
                    override fun apply(t: Throwable): BaseResult<String>? {
                        // Logged before mapping, so every failure is printed even though the view
                        // only sees a code and message.
                        t.printStackTrace()
                        // No network at all takes precedence over the concrete error type
                        return if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                            // Takes priority over every typed branch below: with no network, t is
                            // never inspected.
                            BaseResult<String>().apply {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            }
                        } else when (t) {
                            is HttpException -> when (t.code()) {
                                // These statuses and 502/503/504 all give SERVER_ERROR_CODE. Other
                                // HTTP statuses are reported as a server error too.
                                401,
                                408,
                                500,
                                403,
                                404 -> {
                                    // For example, a 404 from the server gives SERVER_ERROR_CODE
                                    // with the same message as a 503.
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                502,
                                503,
                                504 -> {
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                                else -> {
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "服务器开小差啦~"
                                    }
                                }
                            }
                            else -> {
                                // The four parse-error checks are combined with or, so a match on
                                // any one selects LOCAL_ERROR_CODE.
                                if ((t is JsonParseException) or (t is JSONException) or (t is ParseException) or (t is MalformedJsonException)) {
                                    BaseResult<String>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    }
                                } else if (t is ConnectException) {
                                    // Reached only when the network is up, so a ConnectException
                                    // here is treated as a server-side failure.
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    }
                                } else if (t is SSLHandshakeException) {
                                    // A TLS handshake failure gets SERVER_ERROR_CODE and its own
                                    // message.
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    }
                                } else if (t is ConnectTimeoutException) {
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else if (t is SocketTimeoutException) {
                                    BaseResult<String>().apply {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    }
                                } else {
                                    // Anything unmatched, for example an IllegalStateException
                                    // from the model, becomes LOCAL_ERROR_CODE.
                                    BaseResult<String>().apply {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    // Called for both the real URL result and error results built above, after
                    // BaseObserver's onNext.
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // If the view is null, the URL result is discarded.
                        view?.onGetTrainImageUrl(t)
                    }
                })
    }

}
