/*
 * Runs MineModel.modifyPasswordOfPayment on the io scheduler, holds back each reply or error until
 * at least 700 ms after the call began, and then switches to the main thread. Errors become a
 * BaseResult through ModifyPasswordOfPaymentErrorFunction, so the view's onModifyPasswordOfPayment
 * handles both outcomes.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyPasswordOfPaymentPresenter(v: MineContract.IModifyPasswordOfPaymentView) : BasePresenter<MineContract.IModifyPasswordOfPaymentView, MineModel>(v),
        MineContract.IModifyPasswordOfPaymentPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun modifyPasswordOfPayment(httpRequest: HttpRequest) {
        // The delay counts from here: a reply after 250 ms sleeps 450 ms more, one after 900 ms
        // does not sleep.
        val startTime = System.currentTimeMillis()
        model!!.modifyPasswordOfPayment(httpRequest)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // the request takes at least 700 ms
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(ModifyPasswordOfPaymentErrorFunction)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onModifyPasswordOfPayment(t)
                    }
                })

    }
}
