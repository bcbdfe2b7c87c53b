/*
 * Submits a custom invite code through MineModel and reports the reply, or a mapped error, to
 * ICustomInviteCodeView. The chain is built the same way as in CollectPresenter: the io scheduler
 * for the request, the main thread for delivery, and CustomInviteCodeErrorMapper for failures. The
 * difference is that both delay consumers receive 700 instead of 300.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CustomInviteCodePresenter(v: MineContract.ICustomInviteCodeView) : BasePresenter<MineContract.ICustomInviteCodeView, MineModel>(v), MineContract.ICustomInviteCodePresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun customInviteCode(customInviteCode: String) {
        // Throws NullPointerException through !! if createModel has not yet set model.
        val result = model!!.customInviteCode(customInviteCode)
        val currentTimeMillis = System.currentTimeMillis()
        result.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700))
                .doOnError(DelayErrorConsumer(currentTimeMillis,700))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(CustomInviteCodeErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // The result is dropped if no view is attached.
                        view?.onCustomInviteCode(t)
                    }
                })
    }
}
