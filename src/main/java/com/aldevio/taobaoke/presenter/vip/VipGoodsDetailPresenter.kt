/*
 * Loads a VIP goods detail and lets the user collect or uncollect it, each as one RxJava chain
 * that reports its outcome to the view. The detail call is zipped with a fans-count call, so the
 * VIP-upgrade flag is set on the goods before the view sees it. Each chain runs in the same order.
 * It subscribes on the io scheduler and hands the start time to the delay consumers. It then
 * switches to the main thread and passes this presenter to AddSubscriptionConsumer. Finally it
 * turns any error into a BaseResult that carries a code and a message. The view therefore gets
 * failures through the same callback as successes.
 */
package com.aldevio.taobaoke.presenter.vip

import android.net.ParseException
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.VipModel
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Presenter for the VIP goods detail screen. It holds two models: the VipModel created by
 * createModel for the detail, and a MineModel for the fans count and for collecting. It reaches
 * the view only through its nullable view reference.
 */
class VipGoodsDetailPresenter(v: VipContract.IVipGoodsDetailView) :
    BasePresenter<VipContract.IVipGoodsDetailView, VipModel>(v), VipContract.IVipGoodsDetailPresenter {
    /**
     * Built once per presenter and shared by the fans-count, collect and uncollect requests.
     * Unlike model, it does not depend on createModel having run.
     */
    private val collectModel = MineModel()

    /**
     * Supplies the model used by getGoodsDetailData; the model!! there throws if this has not run
     * first.
     */
    override fun createModel() {
        model = VipModel()
    }

    override fun getGoodsDetailData(goodsId: String) {
        // Captured before subscribing so that the delay consumers get the moment the call began.
        // They sit upstream of observeOn, so they run on the emitting thread rather than the main
        // thread.
        val startTime = System.currentTimeMillis()
        // zipWith waits for one item from each source and pairs them. If either source errors, the
        // combined stream errors and falls through to onErrorReturn, so a failed fans-count call
        // also loses the goods detail.
        model!!.getGoodsDetailData(goodsId)
            .zipWith(
                collectModel.getFansCount(),
                BiFunction<BaseResult<GoodsItem>, BaseResult<String>, BaseResult<GoodsItem>> { t1, t2 ->
                    // Offer the VIP upgrade when the fans count is missing or not positive
                    t1.data?.showUpgradeVip = (t2.data?.toIntOrNull() ?: 0) <= 0
                    // The detail result is passed on as it is, so its code and message decide
                    // success; the fans result only feeds the flag. If t1.data is null, no flag is
                    // set. Example: fans data "12" gives false, while "0" or "abc" gives true.
                    return@BiFunction t1
                }
            )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(startTime, 300))
            .doOnError(DelayErrorConsumer(startTime, 300))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn {
                // Runs for any upstream error, including one from the fans-count call. It replaces
                // the error with a normal item, so the observer's onNext, not onError, handles the
                // failure.
                it.printStackTrace()
                (BaseResult::class.java.newInstance() as BaseResult<GoodsItem>).apply {
                    // The result is built by reflection, which needs a no-arg constructor; if that
                    // or this block throws, RxJava sends the combined error to onError instead.
                    // Only the first matching branch applies.
                    when {
                        // Checked before the exception type, so while offline every failure is
                        // reported with NETWORK_ERROR_CODE. For example, a SocketTimeoutException
                        // gets NETWORK_ERROR_CODE, not the timeout message.
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            this.code = BaseResult.NETWORK_ERROR_CODE
                            this.msg = "网络异常，请检查网络设置`"
                        }
                        it is HttpException -> {
                            // The listed statuses map to a server error. Any other status, such as
                            // 400 or 429, also maps to a server error.
                            when (it.code()) {
                                401, 408, 500, 403, 404 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                503, 502, 504 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                else -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                            }
                        }
                        // Parsing failures get LOCAL_ERROR_CODE, the same code as the fallback
                        // branch, rather than SERVER_ERROR_CODE.
                        it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "数据解析失败~"
                        }
                        // The connection, certificate and timeout cases all use SERVER_ERROR_CODE
                        // and differ only in their message; both timeout types share one message.
                        it is ConnectException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接失败~"
                        }
                        it is SSLHandshakeException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "证书验证失败~"
                        }
                        it is ConnectTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        it is SocketTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        else -> {
                            // Anything not matched above, such as a NullPointerException, is
                            // reported as a local unknown error.
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "未知错误~"
                        }
                    }
                }
            }
            .subscribe(object : BaseObserver<BaseResult<GoodsItem>, GoodsItem>() {
                // Called once, with either the real result or the synthesized one. If view is
                // null, the result goes no further than super.onNext.
                override fun onNext(t: BaseResult<GoodsItem>) {
                    super.onNext(t)
                    view?.onGetGoodsDetailData(t)
                }
            })
    }

    /**
     * Same chain as getGoodsDetailData, without the zip. Only the goods id is sent, and the view
     * gets the String result or the synthesized error result through onUnCollectGoods.
     */
    override fun unCollectGoods(goodsId: String) {
        val startTime = System.currentTimeMillis()
        collectModel.unCollectGoods(goodsId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(startTime, 300))
            .doOnError(DelayErrorConsumer(startTime, 300))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn {
                // Same error mapping as the detail request, typed as BaseResult<String> to match
                // this call's observer.
                it.printStackTrace()
                (BaseResult::class.java.newInstance() as BaseResult<String>).apply {
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            this.code = BaseResult.NETWORK_ERROR_CODE
                            this.msg = "网络异常，请检查网络设置`"
                        }
                        it is HttpException -> {
                            when (it.code()) {
                                401, 408, 500, 403, 404 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                503, 502, 504 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                else -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                            }
                        }
                        it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "数据解析失败~"
                        }
                        it is ConnectException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接失败~"
                        }
                        it is SSLHandshakeException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "证书验证失败~"
                        }
                        it is ConnectTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        it is SocketTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        else -> {
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "未知错误~"
                        }
                    }
                }
            }
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onUnCollectGoods(t)
                }
            })
    }

    /**
     * Maps the goods fields onto the request keys that collectVipGoods receives. It then runs the
     * same chain and reports a BaseGoodsItem result through onCollectGoods.
     */
    override fun collectGoods(goodsItem: GoodsItem) {
        val query = HttpRequest().apply {
            put("item_id", goodsItem.goodsId)
            put("title", goodsItem.title)
            put("pict_url", goodsItem.coverUrl)
            // price takes the original price and quanhou_price takes the current price, so the two
            // must not be swapped.
            put("price", goodsItem.originalPrice)
            put("quanhou_price", goodsItem.currentPrice)
            // coupon_money is always sent as "0", whatever the goods holds.
            put("coupon_money", "0")
            put("type", goodsItem.goodsSource)
            put("earnings", goodsItem.earnings)
        }
        val startTime = System.currentTimeMillis()
        collectModel.collectVipGoods(query)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(startTime, 300))
            .doOnError(DelayErrorConsumer(startTime, 300))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn {
                // Same error mapping again, typed as BaseResult<BaseGoodsItem>. A change to one
                // copy of this mapping has to be repeated in the other two.
                it.printStackTrace()
                (BaseResult::class.java.newInstance() as BaseResult<BaseGoodsItem>).apply {
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            this.code = BaseResult.NETWORK_ERROR_CODE
                            this.msg = "网络异常，请检查网络设置`"
                        }
                        it is HttpException -> {
                            when (it.code()) {
                                401, 408, 500, 403, 404 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                503, 502, 504 -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                                else -> {
                                    this.code = BaseResult.SERVER_ERROR_CODE
                                    this.msg = "服务器开小差啦~"
                                }
                            }
                        }
                        it is JsonParseException || it is JSONException || it is ParseException || it is MalformedJsonException -> {
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "数据解析失败~"
                        }
                        it is ConnectException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接失败~"
                        }
                        it is SSLHandshakeException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "证书验证失败~"
                        }
                        it is ConnectTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        it is SocketTimeoutException -> {
                            this.code = BaseResult.SERVER_ERROR_CODE
                            this.msg = "连接超时~"
                        }
                        else -> {
                            this.code = BaseResult.LOCAL_ERROR_CODE
                            this.msg = "未知错误~"
                        }
                    }
                }
            }
            .subscribe(object : BaseObserver<BaseResult<BaseGoodsItem>, BaseGoodsItem>() {
                override fun onNext(t: BaseResult<BaseGoodsItem>) {
                    super.onNext(t)
                    // As with the other calls, nothing reaches the view when view is null.
                    view?.onCollectGoods(t)
                }
            })
    }
}
