/*
 * Loads the goods list for a time slot on the SecKill screen through IndexModel and reports it to
 * the view. getTimeGoodsList subscribes an Rx chain that requests on the io scheduler. Before
 * returning to the main thread, the chain passes items and errors to delay consumers seeded with
 * the call time. It then registers its subscription with the presenter. Errors never reach the
 * observer as errors: onErrorReturn converts each one into a BaseResult whose code and message
 * depend on connectivity and exception type. The view therefore gets exactly one
 * onGetTimeGoodsList call per request unless the view is null.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.SecKillGoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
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

class SecKillFragPresenter(v: IndexContract.ISecKillFragView) : BasePresenter<IndexContract.ISecKillFragView, IndexModel>(v), IndexContract.ISecKillFragPresenter {


    /**
     * getTimeGoodsList relies on this having set model, since it calls model!! and throws
     * NullPointerException otherwise.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getTimeGoodsList(request: HttpRequest) {
        // Recorded before subscribing so the success and error consumers share one starting time
        // for this request.
        val currentTimeMillis = System.currentTimeMillis()
        // The order of operators sets the threads: the delay consumers run on io, while error
        // mapping and delivery to the view run after observeOn on the Android main thread.
        model!!.getTimeGoodsList(request).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // Creates an empty BaseResult reflectively; the unchecked cast is needed
                    // because BaseResult::class carries no type argument, and BaseResult must
                    // offer a no-argument constructor.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<List<SecKillGoodsItem>>
                    // Branches are checked top to bottom, and no connectivity takes priority, so a
                    // ConnectException raised while offline is reported as NETWORK_ERROR_CODE, not
                    // as a connection failure.
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> {     //服务器出错
                            when (throwable.code()) {
                                // These statuses are mapped. Other HTTP codes are reported as a
                                // server error too.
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
                        // Gson, org.json and android.net parse exceptions are treated alike and
                        // set LOCAL_ERROR_CODE.
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "数据解析失败~"
                        }
                        // Connection, certificate and timeout failures each get their own message
                        // but all use SERVER_ERROR_CODE.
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
                    // The lambda's last expression is the substitute item; after emitting it the
                    // stream completes instead of signalling onError.
                    result
                }.subscribe(object : BaseObserver<BaseResult<List<SecKillGoodsItem>>, List<SecKillGoodsItem>>() {
                    // Runs on the main thread for both successful and substituted results;
                    // super.onNext is kept first so BaseObserver's own handling happens before the
                    // view callback.
                    override fun onNext(baseResult: BaseResult<List<SecKillGoodsItem>>) {
                        super.onNext(baseResult)
                        view?.onGetTimeGoodsList(baseResult)
                    }

                })
    }
}
