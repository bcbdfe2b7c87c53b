/*
 * Drives the goods detail screen. It loads a goods detail together with the fans count, and adds
 * the goods to or removes them from the collection. Each of the three calls runs its Observable on
 * the io scheduler and holds the result until at least 300 ms after the call. It then switches to
 * the main thread, registers the Disposable through addSubscription and turns any error into a
 * BaseResult with an error handler. Finally it passes the result to the view. createModel must
 * have set model before getGoodsDetailData runs, because that method dereferences it with !!.
 */
package com.aldevio.taobaoke.presenter.pdd

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.PddIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.PddModel
import com.raltevex.network.entity.BaseResult

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class PddGoodsDetailPresenter(v: PddIndexContract.IPddGoodsDetailView) : BasePresenter<PddIndexContract.IPddGoodsDetailView, PddModel>(v), PddIndexContract.IPddGoodsDetailPresenter {

    /**
     * A second model, used for the fans count and for the collect and uncollect requests; model
     * serves only the detail request.
     */
    private val collectModel = MineModel()

    override fun createModel() {
        model = PddModel()
    }

    /**
     * Zip emits once both requests have emitted and fails if either fails, so a failed fans
     * request also turns the detail into an error result. The flag is true when the fans data is
     * zero, negative, null or not an integer. For example, "0" or "abc" gives true and "5" gives
     * false. If the detail data is null, no flag is set.
     */
    override fun getGoodsDetailData(goodsId: String) {
        //同时请求详情数据和粉丝数量，粉丝数量不大于0时显示升级会员
        val observable = Observable.zip(model!!.getGoodsDetailData(goodsId), collectModel.getFansCount(), BiFunction<BaseResult<GoodsDetailItem>,
                BaseResult<String>,
                BaseResult<GoodsDetailItem>> { goodsDetailBaseResult, integer ->
            goodsDetailBaseResult.data?.showUpgradeVip = (integer.data?.toIntOrNull() ?: 0) <= 0
            // The detail result keeps its own code and message, and the fans result's code is
            // dropped.
            goodsDetailBaseResult
        })
        // Taken when the method is called, just before subscribing, and shared by both padding
        // steps.
        val currentTimeMillis = System.currentTimeMillis()
        // onErrorReturn sits after observeOn, so the handler runs on the main thread. The observer
        // receives a failure as an onNext whose BaseResult code marks the error.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // 请求至少持续300毫秒
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    // Example: a reply after 120 ms blocks the io thread for another 180 ms; a
                    // reply after 400 ms is not delayed.
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .doOnError {
                    // Errors are padded the same way before they reach the handler, so a failure
                    // also reaches the view no sooner than 300 ms after the call.
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程中处理结果
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(GetGoodsDetailErrorHandler<GoodsDetailItem, BaseResult<GoodsDetailItem>>())
                .subscribe(object : BaseObserver<BaseResult<GoodsDetailItem>, GoodsDetailItem>() {
                    // BaseObserver's onNext runs first; if view is null the result is not
                    // delivered.
                    override fun onNext(t: BaseResult<GoodsDetailItem>) {
                        super.onNext(t)
                        view?.onGetGoodsDetailData(t)
                    }
                })
    }

    /**
     * Maps the item's fields onto the request keys: goodsId becomes item_id, originalPrice becomes
     * price, currentPrice becomes quanhou_price and goodsSource becomes type.
     */
    override fun collectGoods(goodsDetailItem: GoodsDetailItem) {
        val observable = HttpRequest().apply {
            put("item_id", goodsDetailItem.goodsId)
            put("title", goodsDetailItem.title)
            put("pict_url", goodsDetailItem.coverUrl)
            put("price", goodsDetailItem.originalPrice)
            put("quanhou_price", goodsDetailItem.currentPrice)
            put("coupon_money", goodsDetailItem.couponMoney)
            put("type", goodsDetailItem.goodsSource)
            put("earnings", goodsDetailItem.earnings)
        }.let { collectModel.collectVipGoods(it) }
        // Uses the same 300 ms minimum, threading and subscription registration as
        // getGoodsDetailData.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .doOnError {
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程中处理结果
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(CollectGoodsErrorHandler<BaseGoodsItem, BaseResult<BaseGoodsItem>>())
                .subscribe(object : BaseObserver<BaseResult<BaseGoodsItem>, BaseGoodsItem>() {
                    override fun onNext(t: BaseResult<BaseGoodsItem>) {
                        super.onNext(t)
                        view?.onCollectGoods(t)
                    }
                })
    }

    /**
     * Sends only the goods id; the result's data is typed as a String.
     */
    override fun unCollectGoods(goodsId: String) {
        val observable = collectModel.unCollectGoods(goodsId)
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .doOnError {
                    val spendTime = System.currentTimeMillis() - currentTimeMillis
                    // The delay sleeps on the io thread, so the main thread is not blocked while
                    // waiting.
                    if (spendTime < 300L) Thread.sleep(300L - spendTime)
                }
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程中处理结果
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(UnCollectGoodsErrorHandler<String, BaseResult<String>>())
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // The view receives both success and failure here and must check the
                        // result's code.
                        view?.onUnCollectGoods(t)
                    }
                })
    }
}
