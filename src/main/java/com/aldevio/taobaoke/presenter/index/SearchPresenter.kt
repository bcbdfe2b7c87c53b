/*
 * Runs a goods search for the chosen search type and hands one BaseResult<List<GoodsItem>> to the
 * view through onGetSearchGoodsListData. The Complex type zips the four model searches (Ali, Pdd,
 * Jd and Vip) into one merged list. Each other type runs only its own model call. Every branch
 * builds the same RxJava chain: it subscribes on the io scheduler, passes items and errors to
 * DelayConsumer and DelayErrorConsumer, switches to the main thread, turns any error into a
 * BaseResult with an error code and message, and ends in a BaseObserver whose onNext forwards to
 * the view. Vip data arrives as a VipGoodsListWrapperResponse and is unwrapped into a plain goods
 * list, with goodsSource set to "6", before it reaches the view.
 */
package com.aldevio.taobaoke.presenter.index

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.errorhandler.ErrorHandler
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Presenter for the search view. It works on an IndexModel that createModel supplies and reports
 * through the inherited, nullable view reference.
 */
class SearchPresenter(v: IndexContract.ISearchView) : BasePresenter<IndexContract.ISearchView, IndexModel>(v), IndexContract.ISearchPresenter {
    /**
     * Picks a branch by comparing searchType with five values; a value that matches none of them
     * makes the call do nothing. httpRequest goes unchanged to each model call, so in Complex all
     * four platforms search with the same request.
     */
    override fun getSearchGoodsListData(searchType: SearchRecordActivity.Companion.SearchType, httpRequest: HttpRequest) {
        // The Complex branch is the only one that trims results and merges platforms; the
        // single-platform branches pass their list through as received.
        if (searchType == SearchRecordActivity.Companion.SearchType.Complex) {
            // These four observables only describe the calls; none of them runs until the zipped
            // stream is subscribed below. model!! throws if no model has been set yet.
            val s1 = model!!.getSearchAliGoodsListData(httpRequest)
            val s2 = model!!.getSearchPddGoodsListData(httpRequest)
            val s3 = model!!.getSearchJdGoodsList(httpRequest)
            val s4 = model!!.getSearchVipGoodsListData(httpRequest)

            // zip waits for one item from each source and calls the combiner once with all four.
            // If any single source fails, the whole zipped stream fails, and onErrorReturn below
            // replaces the entire search with one error result, so data from the platforms that
            // did answer is dropped.
            Observable.zip(s1, s2, s3, s4,Function4<BaseResult<List<GoodsItem>>, BaseResult<List<GoodsItem>>,
                    BaseResult<List<GoodsItem>>, BaseResult<VipGoodsListWrapperResponse>, BaseResult<List<GoodsItem>>> { t1, t2, t3, t4 ->

                val result = BaseResult<List<GoodsItem>>()
                // The merged list is filled in platform order: Ali, Pdd, Jd, then Vip.
                val d = mutableListOf<GoodsItem>()

                // The merge runs when at least one platform reports code 1, and it then takes data
                // from every platform that has some, even one whose own code is not 1. Example:
                // Ali has code 0 and null data, Pdd has code 1 with [a, b, c], Jd has code 1 with
                // [x, y] and Vip has code 0 with null data. The trim turns Pdd into [a], and d
                // becomes [a, x, y] with code 1.
                if (t1.code == 1 || t2.code == 1 || t3.code ==1 || t4.code == 1) {

                    //Ali and Pdd results keep only their first item when they have more than one
                    t1.data = t1.data?.run {
                        // run returns the list unchanged for sizes 0 and 1 and returns null for
                        // larger lists, which sends control to the elvis branch. When data itself
                        // is null, both run and the let in the elvis branch are skipped, so the
                        // value stays null.
                        when {
                            isEmpty() -> this
                            size == 1 -> this
                            else -> null
                        }
                    } ?: t1.data?.let { listOf(it[0]) }

                    // Pdd gets the same trim. As with t1, the trimmed list is assigned back onto
                    // the incoming result object.
                    t2.data = t2.data?.run {
                        when {
                            isEmpty() -> this
                            size == 1 -> this
                            else -> null
                        }
                    } ?: t2.data?.let { listOf(it[0]) }

                    // A null data from any platform adds nothing and does not fail the merge.
                    d.addAll(t1.data ?: listOf())
                    d.addAll(t2.data ?: listOf())
                    d.addAll(t3.data ?: listOf())
                    // apply stamps goodsSource "6" on every Vip item before goodsInfoList is read,
                    // so the items placed in d carry that value. A null wrapper or a null
                    // goodsInfoList adds an empty list.
                    d.addAll(t4.data?.apply { goodsInfoList?.forEach { goodsInfo->goodsInfo.goodsSource="6" } }?.goodsInfoList ?: listOf())
                    result.data = d
                    result.msg = "获取综合数据成功"
                    // Code 1 is set for any mix in which at least one platform reported success,
                    // even if the merged list turns out empty.
                    result.code = 1
                } else {
                    // No platform returned code 1. The result gets code 0 and the failure message,
                    // and its data is never assigned on this path.
                    result.msg = "获取综合数据失败"
                    result.code = 0
                }

                // The last expression of the lambda is the item zip emits.
                result

            }).apply {
                // handleTime is taken when the chain is built, before subscription. The same start
                // time and the 300 ms value go to both DelayConsumer and DelayErrorConsumer.
                val handleTime = System.currentTimeMillis()
                val scheduleTime = 300L
                // subscribeOn moves the upstream subscription onto the io scheduler. doOnNext and
                // doOnError sit before observeOn, so the two delay consumers run on the emitting
                // thread and not on the main thread. doOnSubscribe comes after observeOn, so
                // AddSubscriptionConsumer receives the subscription when subscribe is called, on
                // the caller's thread.
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(handleTime, scheduleTime))
                        .doOnError(DelayErrorConsumer(handleTime, scheduleTime))
                        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this@SearchPresenter))
                        .onErrorReturn{
                            // onErrorReturn sits below observeOn, so it runs on the main thread
                            // and turns any upstream error into an ordinary item. The observer
                            // then gets that item through onNext, so these failures reach the view
                            // the same way as data does.
                            e ->
                            ErrorHandler.apply { e.printStackTrace() }
                            // The line above only prints e's stack trace. ErrorHandler is just the
                            // apply receiver, and the call resolves to Throwable's own member
                            // printStackTrace. A fresh result object is built for the error path.
                            val result = BaseResult<List<GoodsItem>>()
                            when {
                                // Connectivity is checked before the error type. While the device
                                // is offline, every error, whatever its class, is reported as
                                // NETWORK_ERROR_CODE.
                                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                    result.code = BaseResult.NETWORK_ERROR_CODE
                                    result.msg = "网络异常，请检查网络设置`"
                                }
                                // Both status groups map to the same code and message. Any other
                                // HTTP status is reported as a server error too.
                                e is HttpException -> when (e.code()) {
                                    401, 408, 500, 403, 404 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    else -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                }
                                // These four parse-type exceptions become LOCAL_ERROR_CODE. The
                                // ParseException here is android.net.ParseException from the
                                // imports, so a java.text.ParseException would not match and falls
                                // through to the else branch.
                                e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "数据解析失败~"
                                }
                                // Connection failures, certificate failures and both timeout kinds
                                // are all reported with SERVER_ERROR_CODE, each with its own
                                // message.
                                e is ConnectException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接失败~"
                                }
                                e is SSLHandshakeException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "证书验证失败~"
                                }
                                // ConnectTimeoutException is the Apache HTTP client class. The
                                // java.net SocketTimeoutException checked next is a separate type,
                                // and both get the same message.
                                e is ConnectTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                e is SocketTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                else -> {
                                    // Anything not matched above ends here with LOCAL_ERROR_CODE.
                                    // That includes any exception thrown inside the zip combiner.
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "未知错误~"
                                }
                            }
                            // The mapped result is emitted in place of the error, and the stream
                            // then completes.
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                            // super.onNext runs BaseObserver's own handling first. The view is
                            // called afterwards, and if view is null at that moment the result is
                            // dropped.
                            override fun onNext(t: BaseResult<List<GoodsItem>>) {
                                super.onNext(t)
                                view?.onGetSearchGoodsListData(t)
                            }
                        })

            }
        } else if (searchType == SearchRecordActivity.Companion.SearchType.Ali) {
            // This is the same chain as Complex, applied straight to the Ali observable. The view
            // gets the full Ali list here, without the one-item trim used in the merge.
            model!!.getSearchAliGoodsListData(httpRequest).apply {
                // A new start time is taken for each request, so the two delay consumers measure
                // from the moment this chain is built.
                val handleTime = System.currentTimeMillis()
                val scheduleTime = 300L
                // The chain is built inside apply only for its side effect. apply returns the
                // original observable, which is not kept, and the call to subscribe is what starts
                // the request.
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(handleTime, scheduleTime))
                        .doOnError(DelayErrorConsumer(handleTime, scheduleTime))
                        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this@SearchPresenter)).onErrorReturn {
                            // The error mapping matches the Complex branch case for case,
                            // including the offline check coming first.
                            e ->
                            ErrorHandler.apply { e.printStackTrace() }
                            val result = BaseResult<List<GoodsItem>>()
                            when {
                                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                    result.code = BaseResult.NETWORK_ERROR_CODE
                                    result.msg = "网络异常，请检查网络设置`"
                                }
                                // Every HTTP status, listed or not, ends with SERVER_ERROR_CODE
                                // and the same message.
                                e is HttpException -> when (e.code()) {
                                    401, 408, 500, 403, 404 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }

                                    502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    else -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                }

                                e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "数据解析失败~"
                                }
                                e is ConnectException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接失败~"
                                }
                                e is SSLHandshakeException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "证书验证失败~"
                                }
                                e is ConnectTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                e is SocketTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                else -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "未知错误~"
                                }
                            }
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                            override fun onNext(t: BaseResult<List<GoodsItem>>) {
                                super.onNext(t)
                                // The result object goes to the view unchanged, including any code
                                // other than 1 and a possibly null data list.
                                view?.onGetSearchGoodsListData(t)
                            }
                        })

            }
        } else if (searchType == SearchRecordActivity.Companion.SearchType.Pdd) {
            // The Pdd branch sends the view every item Pdd returned, with no first-item trim.
            model!!.getSearchPddGoodsListData(httpRequest).apply {
                val handleTime = System.currentTimeMillis()
                val scheduleTime = 300L
                // Scheduling, delay consumers and subscription handling are the same as in the Ali
                // branch.
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(handleTime, scheduleTime))
                        .doOnError(DelayErrorConsumer(handleTime, scheduleTime))
                        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this@SearchPresenter)).onErrorReturn {
                            e ->
                            ErrorHandler.apply { e.printStackTrace() }
                            val result = BaseResult<List<GoodsItem>>()
                            when {
                                // As elsewhere, offline status outranks the actual exception type.
                                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                    result.code = BaseResult.NETWORK_ERROR_CODE
                                    result.msg = "网络异常，请检查网络设置`"
                                }
                                e is HttpException -> when (e.code()) {
                                    401, 408, 500, 403, 404 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }

                                    502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    else -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                }

                                e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "数据解析失败~"
                                }
                                e is ConnectException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接失败~"
                                }
                                e is SSLHandshakeException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "证书验证失败~"
                                }
                                e is ConnectTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                e is SocketTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                else -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "未知错误~"
                                }
                            }
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                            override fun onNext(t: BaseResult<List<GoodsItem>>) {
                                super.onNext(t)
                                // Same forwarding as the Ali branch, so a null view also drops the
                                // Pdd result.
                                view?.onGetSearchGoodsListData(t)
                            }
                        })
            }
        } else if (searchType == SearchRecordActivity.Companion.SearchType.Jd) {
            // This branch uses the same chain as Ali and Pdd, fed by the Jd model call.
            model!!.getSearchJdGoodsList(httpRequest).apply {
                val handleTime = System.currentTimeMillis()
                val scheduleTime = 300L
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(handleTime, scheduleTime))
                        .doOnError(DelayErrorConsumer(handleTime, scheduleTime))
                        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this@SearchPresenter)).onErrorReturn {
                            e ->
                            ErrorHandler.apply { e.printStackTrace() }
                            val result = BaseResult<List<GoodsItem>>()
                            when {
                                // Same order of checks: network availability first, then the
                                // exception class.
                                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                    result.code = BaseResult.NETWORK_ERROR_CODE
                                    result.msg = "网络异常，请检查网络设置`"
                                }
                                e is HttpException -> when (e.code()) {
                                    401, 408, 500, 403, 404 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }

                                    502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    else -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                }

                                e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "数据解析失败~"
                                }
                                e is ConnectException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接失败~"
                                }
                                e is SSLHandshakeException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "证书验证失败~"
                                }
                                e is ConnectTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                e is SocketTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                else -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "未知错误~"
                                }
                            }
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                            override fun onNext(t: BaseResult<List<GoodsItem>>) {
                                super.onNext(t)
                                // The Jd result reaches the view as received, with no goodsSource
                                // stamping.
                                view?.onGetSearchGoodsListData(t)
                            }
                        })

            }
        } else if (searchType == SearchRecordActivity.Companion.SearchType.Vip) {
            // Vip is the only branch whose stream is not a goods list. Its error result and its
            // observer are typed on VipGoodsListWrapperResponse, so the conversion waits until
            // onNext.
            model!!.getSearchVipGoodsListData(httpRequest).apply {
                val handleTime = System.currentTimeMillis()
                val scheduleTime = 300L
                // The scheduling, delay consumers and subscription hook are the same as in the
                // other single-platform branches.
                subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(handleTime, scheduleTime))
                        .doOnError(DelayErrorConsumer(handleTime, scheduleTime))
                        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(AddSubscriptionConsumer(this@SearchPresenter)).onErrorReturn {
                            e ->
                            ErrorHandler.apply { e.printStackTrace() }
                            // The error result is typed for the Vip wrapper and its data is left
                            // unset. The conversion in onNext turns that into an empty list.
                            val result = BaseResult<VipGoodsListWrapperResponse>()
                            when {
                                // Offline errors still take priority here, so a failed Vip request
                                // while disconnected reports NETWORK_ERROR_CODE.
                                !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                                    result.code = BaseResult.NETWORK_ERROR_CODE
                                    result.msg = "网络异常，请检查网络设置`"
                                }
                                e is HttpException -> when (e.code()) {
                                    401, 408, 500, 403, 404 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    502, 503, 504 -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                    else -> {
                                        result.code = BaseResult.SERVER_ERROR_CODE
                                        result.msg = "服务器开小差啦~"
                                    }
                                }
                                e is JsonParseException || e is JSONException || e is ParseException || e is MalformedJsonException -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "数据解析失败~"
                                }
                                e is ConnectException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接失败~"
                                }
                                e is SSLHandshakeException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "证书验证失败~"
                                }
                                e is ConnectTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                e is SocketTimeoutException -> {
                                    result.code = BaseResult.SERVER_ERROR_CODE
                                    result.msg = "连接超时~"
                                }
                                else -> {
                                    result.code = BaseResult.LOCAL_ERROR_CODE
                                    result.msg = "未知错误~"
                                }
                            }
                            result
                        }
                        .subscribe(object : BaseObserver<BaseResult<VipGoodsListWrapperResponse>, VipGoodsListWrapperResponse>() {
                            // Runs on the main thread after observeOn and converts the wrapper
                            // into the list type the view callback accepts.
                            override fun onNext(t: BaseResult<VipGoodsListWrapperResponse>) {
                                super.onNext(t)
                                val baseResult= BaseResult<List<GoodsItem>>()
                                // Code and message are copied as they are, so a mapped error keeps
                                // its error code and message after the conversion.
                                baseResult.code = t.code
                                baseResult.msg = t.msg
                                // Same stamping as in the Complex merge: each Vip item gets
                                // goodsSource "6". A null wrapper or a null goodsInfoList gives an
                                // empty list, so the view always receives a non-null list from
                                // this branch.
                                baseResult.data =t.data?.apply { goodsInfoList?.forEach { goodsInfo->goodsInfo.goodsSource="6" } }?.goodsInfoList?:listOf()
                                // This passes the converted result to the view, not the original
                                // wrapper result.
                                view?.onGetSearchGoodsListData(baseResult)
                            }
                        })
            }
        }
    }

    /**
     * Assigns a new IndexModel to model. getSearchGoodsListData dereferences model with !!, so
     * model has to be set this way before any search starts.
     */
    override fun createModel() {
        model = IndexModel()
    }

}
