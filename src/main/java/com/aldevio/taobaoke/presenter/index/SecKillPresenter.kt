/*
 * Requests the list of time data for the SecKill screen and passes it to the view. getTimeList
 * takes no request argument and builds the same Rx pipeline as the other index presenters. The
 * request runs on the io scheduler, with start-time-based consumers on the value and error paths.
 * Results are observed on the main thread, and the subscription is registered through
 * AddSubscriptionConsumer at subscribe time. Any failure is replaced by a BaseResult<TimeData>
 * carrying an error code and message, so onGetTimeList handles success and error in one place.
 * createModel must run first for model!! to succeed.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.TimeData
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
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

class SecKillPresenter(v: IndexContract.ISecKillView) : BasePresenter<IndexContract.ISecKillView, IndexModel>(v), IndexContract.ISecKillPresenter {


    /**
     * Assigns the IndexModel whose getTimeListData feeds getTimeList; calling getTimeList while
     * model is null throws NullPointerException at the !!.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getTimeList() {
        // Fixed at call time and shared by both delay consumers, so the value path and the error
        // path are given the same reference time.
        val currentTimeMillis = System.currentTimeMillis()
        // subscribeOn and unsubscribeOn move both the request and its disposal onto io threads,
        // and observeOn later hands results to the main thread for the view.
        model!!.getTimeListData().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Reflection yields a raw BaseResult that is cast to BaseResult<TimeData>;
                    // this works only while BaseResult keeps an accessible no-argument
                    // constructor.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<TimeData>
                    // Connectivity is tested before the exception type, so whenever the device is
                    // offline the result carries NETWORK_ERROR_CODE even if the exception is an
                    // HttpException.
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> {     //服务器出错
                            when (throwable.code()) {
                                // These status codes are mapped. Other HTTP statuses are reported
                                // as a server error too.
                                401, 408, 500, 403, 404, 502, 503, 504 -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "服务器开小差啦~"
                                }
                                else -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "服务器开小差啦~"
                                }
                            }
                        }
                        // Four different parse exception types are folded into one branch with
                        // LOCAL_ERROR_CODE.
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "数据解析失败~"
                        }
                        // The network-level failures below are all reported with SERVER_ERROR_CODE
                        // and differ only in message.
                        throwable is ConnectException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接超时~"
                        }
                        throwable is SocketTimeoutException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接超时~"
                        }
                        else -> {
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "未知错误~"
                        }
                    }
                    // Emitted in place of the error, after which the stream completes normally.
                    result
                }.subscribe(object : BaseObserver<BaseResult<TimeData>, TimeData>() {
                    // Called once per request with either the server response or the substituted
                    // error result; the view callback is skipped when the view is null.
                    override fun onNext(baseResult: BaseResult<TimeData>) {
                        super.onNext(baseResult)
                        view?.onGetTimeList(baseResult)
                    }

                })
    }

}
