/*
 * Loads two pieces of share-out bonus data for its view through VipModel. Each load is an RxJava
 * chain subscribed on an io thread and delivered on the main thread. Each chain gives its start
 * time to DelayConsumer and DelayErrorConsumer, passes this presenter to AddSubscriptionConsumer
 * on subscribe, and replaces errors with a result from its own error handler. As a result, the
 * view's callback receives both successes and failures.
 */
package com.aldevio.taobaoke.presenter.vip

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.VipModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareOutBonusPresenter(v: VipContract.IShareOutBonusView) : BasePresenter<VipContract.IShareOutBonusView, VipModel>(v), VipContract.IShareOutBonusPresenter {

    override fun createModel() {
        model = VipModel()
    }

    /**
     * Gives 300 to both delay consumers, where getShareOutBonus gives 700. The same start time and
     * value go to the success and error sides.
     */
    override fun getShareOutBonusPoolMoney() {
        val now: Long = System.currentTimeMillis();
        // The !! throws if model is still null when this runs.
        model!!.getShareOutBonusPoolMoney().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(now, 300L))
                .doOnError(DelayErrorConsumer(now, 300L))
                //最后指定回调线程
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ShareOutBonusPoolErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<ShareOutBonusEntity>, ShareOutBonusEntity>() {
                    override fun onNext(t: BaseResult<ShareOutBonusEntity>) {
                        super.onNext(t)
                        // view is nullable, and a result arriving while it is null is dropped.
                        view?.onGetShareOutBonusPoolMoney(t)
                    }
                })
    }

    override fun getShareOutBonus() {
        val now: Long = System.currentTimeMillis();
        model!!.getShareOutBonus().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(now, 700L))
                .doOnError(DelayErrorConsumer(now, 700L))
                //最后指定回调线程
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ShareOutBonusErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onGetShareOutBonus(t)
                    }
                })
    }
}
