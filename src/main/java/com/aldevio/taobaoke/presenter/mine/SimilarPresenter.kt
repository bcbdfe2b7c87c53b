/*
 * Loads similar goods from four sources and sends each result to the single view callback
 * onGetSimilarGoodsListData. The default source uses the MineModel built in createModel, while the
 * JD, PDD and VIP sources use a private IndexModel. Every request runs the same chain. Work
 * happens on the io scheduler, timing hooks receive the request start time, and results switch to
 * the main thread. The subscription is registered with this presenter, and a per-source handler
 * turns errors into error-coded items. The VIP wrapper response is then unpacked into the list
 * form that the other sources return.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SimilarPresenter(v: MineContract.ISimilarView) : BasePresenter<MineContract.ISimilarView, MineModel>(v), MineContract.ISimilarPresenter {


    /**
     * getSimilarGoodsListData dereferences model with !!, so this must have run before the first
     * call or that call throws NullPointerException.
     */
    override fun createModel() {
        model = MineModel()
    }

    /**
     * Created together with the presenter, this serves the JD, PDD and VIP requests. The default
     * request goes through model instead.
     */
    private val indexModel = IndexModel()

    override fun getSimilarGoodsListData(httpRequest: HttpRequest) {
        // The start time is taken before subscribing and passed with 300 to both timing hooks. The
        // hooks sit upstream of observeOn, so they run on an io thread.
        val currentTimeMillis = System.currentTimeMillis()
        model!!.getSimilarGoodsListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(SimilarGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                    override fun onNext(t: BaseResult<List<GoodsItem>>) {
                        // BaseObserver's handling runs before the view callback. view?. skips
                        // delivery when no view is attached.
                        super.onNext(t)
                        view?.onGetSimilarGoodsListData(t)
                    }
                })
    }


    override fun getJdSimilarGoodsListData(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        indexModel.getSearchJdGoodsList(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(JdSimilarGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                    override fun onNext(t: BaseResult<List<GoodsItem>>) {
                        super.onNext(t)
                        view?.onGetSimilarGoodsListData(t)
                    }
                })
    }

    override fun getPddSimilarGoodsListData(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        indexModel.getSearchPddGoodsListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(PddSimilarGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                    override fun onNext(t: BaseResult<List<GoodsItem>>) {
                        super.onNext(t)
                        view?.onGetSimilarGoodsListData(t)
                    }
                })
    }

    override fun getVipSimilarGoodsListData(httpRequest: HttpRequest) {
        val currentTimeMillis = System.currentTimeMillis()
        indexModel.getSearchVipGoodsListData(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(VipSimilarGoodsErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<VipGoodsListWrapperResponse>, VipGoodsListWrapperResponse>() {
                    override fun onNext(t: BaseResult<VipGoodsListWrapperResponse>) {
                        super.onNext(t)
                        // The VIP stream carries a wrapper, so a new list-typed result is built
                        // here. code and msg are copied unchanged, including values set by
                        // VipSimilarGoodsErrorHandler.
                        val result = BaseResult<List<GoodsItem>>()
                        result.code = t.code
                        result.msg = t.msg
                        // Each item is tagged in place with source "6". The same list object is
                        // handed on, so the view receives the tagged items.
                        t.data?.goodsInfoList?.forEach {
                            it.goodsSource = "6"
                        }
                        // A null wrapper or null goodsInfoList becomes an empty list. The view
                        // therefore gets non-null data here, even for an error result whose data
                        // is null.
                        result.data = t.data?.goodsInfoList ?: emptyList()
                        view?.onGetSimilarGoodsListData(result)
                    }
                })
    }

}
