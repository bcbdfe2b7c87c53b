/*
 * Fetches a goods list for one request through IndexModel and always delivers the outcome to the
 * view as a BaseResult. The Rx chain does the following in order: it runs the request on the io
 * scheduler, passes each value and error to consumers built from the call's start time, switches
 * to the main thread, and hands its subscription to this presenter through
 * AddSubscriptionConsumer. Every upstream error is rewritten into a BaseResult with a code and
 * message. As a result, the view's callback sees failures and successes alike through onNext.
 * createModel has to run before getCategoryGoodsListData, because the request dereferences model
 * with !!.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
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

/**
 * 首页分类商品列表
 */
class ModuleGoodsPresenter(v: IndexContract.IModuleGoodsView) : BasePresenter<IndexContract.IModuleGoodsView, IndexModel>(v), IndexContract.IModuleGoodsPresenter {


    /**
     * Supplies the IndexModel that getCategoryGoodsListData reads; if model is still null when a
     * request starts, the !! there throws NullPointerException.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getCategoryGoodsListData(request: HttpRequest) {
        // Taken once, when this method is called, so DelayConsumer and DelayErrorConsumer receive
        // the same start time rather than the time a response arrives.
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError come before observeOn, so they run on the io thread;
        // onErrorReturn and the observer come after it, so error mapping and view updates run on
        // the main thread.
        model!!.getModuleGoodsListData(request).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    // The result is built by reflection and cast because the generic type is
                    // erased at runtime, which requires BaseResult to have an accessible
                    // no-argument constructor.
                    @Suppress("UNCHECKED_CAST")
                    val result = BaseResult::class.java.newInstance() as BaseResult<List<BaseGoodsItem>>
                    // The offline check comes first, so any error raised with no network becomes
                    // NETWORK_ERROR_CODE whatever its type; for example, a SocketTimeoutException
                    // while offline never reaches the timeout branch below.
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "网络异常，请检查网络设置`"
                        }
                        throwable is HttpException -> {     //服务器出错
                            when (throwable.code()) {
                                // These status codes set a code and message. Any other HTTP
                                // status is reported as a server error too.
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
                        // Parse failures from Gson, org.json and android.net all share
                        // LOCAL_ERROR_CODE, which is also the code of the unknown-error fallback.
                        throwable is JsonParseException || throwable is JSONException || throwable is ParseException || throwable is MalformedJsonException -> {
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "证书验证失败~"
                        }
                        // ConnectTimeoutException and SocketTimeoutException are matched by
                        // separate branches but produce the same code and message.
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
                    // onErrorReturn emits this object as a normal item and then completes, so
                    // BaseObserver's onError is not reached for these failures.
                    result
                }.subscribe(object : BaseObserver<BaseResult<List<BaseGoodsItem>>, List<BaseGoodsItem>>() {
                    // Handles both real responses and the error results built above;
                    // BaseObserver's onNext runs first, then the view receives the result, or
                    // nothing happens if the view is null.
                    override fun onNext(baseResult: BaseResult<List<BaseGoodsItem>>) {
                        super.onNext(baseResult)
                        view?.onGetCategoryGoodsListData(baseResult)
                    }

                })

    }
}
