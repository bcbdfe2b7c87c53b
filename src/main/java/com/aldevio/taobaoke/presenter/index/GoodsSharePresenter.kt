/*
 * Loads share info for one of four goods sources, and reports a share count, by building one
 * RxJava chain per request. Each chain runs the model call on the io scheduler. It hands a start
 * timestamp and 300L to the item and error consumers, then switches to the main thread. It
 * registers the subscription through AddSubscriptionConsumer(this) and maps any error to a
 * BaseResult, so the observer always gets onNext. The result is passed to the view only if one is
 * still attached. Every request reads model with !!, so createModel must have run before these
 * methods are called.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the goods share screen, working with an IndexModel.
 */
class GoodsSharePresenter(v: IndexContract.IGoodsShareView) : BasePresenter<IndexContract.IGoodsShareView, IndexModel>(v), IndexContract.IGoodsSharePresenter {

    /**
     * Assigns the model that every request below reads with !!; without this, each call throws a
     * NullPointerException.
     */
    override fun createModel() {
        model = IndexModel()
    }

    /**
     * The share type picks which model endpoint and which error mapper are used. tklOrGoodsId is
     * passed on unchanged.
     */
    override fun getGoodsInfoData(goodsShareType: GoodsShareActivity.GoodsShareType, tklOrGoodsId: String) {

        // Read once per call. It is sent with the Ali, JD and Pdd requests but not with the Vip
        // request.
        val goodsInfoId = SavedData.getInstance().inviteCode

        // Matching is done with `is` checks, so a share type matching none of the four branches
        // sends no request and produces no view callback.
        when (goodsShareType) {

            is GoodsShareActivity.GoodsShareType.AliGoodsShare -> {
                // The start time is taken before subscribing, so the item and error consumers
                // measure from the same moment with the same 300L.
                val currentTimeMillis = System.currentTimeMillis()
                // doOnNext and doOnError sit before observeOn, so they run on the io thread.
                // onErrorReturn sits after it, so the error mapper, including its network check,
                // runs on the main thread.
                model!!.getAliGoodsShareInfoData(tklOrGoodsId, goodsInfoId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                        .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                        .observeOn(AndroidSchedulers.mainThread()) //指定主线程
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(GoodsInfoErrorMapper1())
                        .subscribe(object : BaseObserver<BaseResult<GoodsShareInfoEntity>, GoodsShareInfoEntity>() {
                            public override fun onNext(t: BaseResult<GoodsShareInfoEntity>) {
                                super.onNext(t)
                                // view may be null once the screen has detached, in which case the
                                // result is dropped.
                                view?.onGetGoodsShareInfoData(t)
                            }
                        })

            }
            is GoodsShareActivity.GoodsShareType.VipGoodsShare -> {
                val currentTimeMillis = System.currentTimeMillis()
                // This is the only branch that sends no invite code. Its errors go through
                // GoodsInfoErrorMapper3.
                model!!.getVipGoodsShareInfoData(tklOrGoodsId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                        .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                        .observeOn(AndroidSchedulers.mainThread()) //指定主线程
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(GoodsInfoErrorMapper3())
                        .subscribe(object : BaseObserver<BaseResult<GoodsShareInfoEntity>, GoodsShareInfoEntity>() {
                            public override fun onNext(t: BaseResult<GoodsShareInfoEntity>) {
                                super.onNext(t)
                                view?.onGetGoodsShareInfoData(t)
                            }
                        })
            }

            is GoodsShareActivity.GoodsShareType.JDGoodsShare -> {
                val currentTimeMillis = System.currentTimeMillis()
                // JD request, built like the Ali one, with errors mapped by GoodsInfoErrorMapper5.
                model!!.getJDGoodsShareInfoData(tklOrGoodsId, goodsInfoId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                        .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                        .observeOn(AndroidSchedulers.mainThread()) //指定主线程
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(GoodsInfoErrorMapper5())
                        .subscribe(object : BaseObserver<BaseResult<GoodsShareInfoEntity>, GoodsShareInfoEntity>() {
                            public override fun onNext(t: BaseResult<GoodsShareInfoEntity>) {
                                super.onNext(t)
                                view?.onGetGoodsShareInfoData(t)
                            }
                        })
            }

            is GoodsShareActivity.GoodsShareType.PddGoodsShare -> {
                val currentTimeMillis = System.currentTimeMillis()
                // Pdd request, built like the Ali one, with errors mapped by
                // GoodsInfoErrorMapper7.
                model!!.getPddGoodsShareInfoData(tklOrGoodsId, goodsInfoId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                        .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                        .observeOn(AndroidSchedulers.mainThread()) //指定主线程
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(GoodsInfoErrorMapper7())
                        .subscribe(object : BaseObserver<BaseResult<GoodsShareInfoEntity>, GoodsShareInfoEntity>() {
                            public override fun onNext(t: BaseResult<GoodsShareInfoEntity>) {
                                super.onNext(t)
                                view?.onGetGoodsShareInfoData(t)
                            }
                        })
            }
        }
    }

    /**
     * Uses the same chain as getGoodsInfoData, but the payload is a String and errors are mapped
     * by ShareGoodsCountErrorMapper.
     */
    override fun shareGoodsCount(goodsId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.shareGoodsCount(goodsId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread()) //指定主线程
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ShareGoodsCountErrorMapper())
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    public override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        // The result is delivered even when it is an error mapped from a failure;
                        // the view can tell the two apart by the code.
                        view?.onShareGoodsCount(t)
                    }
                })
    }
}
