/*
 * Loads the withdrawal record list through MineModel and hands the result to the bound view on the
 * main thread. The public method gets an Observable from the model and passes it to the private
 * overload. That overload runs the request on the io scheduler and holds back both values and
 * errors until at least 300 ms after the chain was built. It also registers the subscription with
 * the base presenter and replaces any error with a BaseResult from WithdrawalRecordErrorHandler.
 * As a result, the view always receives a BaseResult through onNext, on success and on failure
 * alike.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.WithdrawalItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WithdrawalRecordPresenter(v: MineContract.IWithdrawalRecordView) : BasePresenter<MineContract.IWithdrawalRecordView, MineModel>(v), MineContract.IWithdrawalRecordPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun getWithdrawalRecordListData(request: HttpRequest) {
        // Throws NullPointerException when model is still null because createModel has not run, or
        // when the model returns no Observable.
        model?.getWithdrawalRecordListData(request)?.let { getWithdrawalRecordListData(it) } ?: throw NullPointerException()
    }

    private fun getWithdrawalRecordListData(observable: Observable<BaseResult<List<WithdrawalItem>>>) {
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // results never arrive sooner than 300 ms after the request started
                    val elapsed = System.currentTimeMillis() - startTime
                    // The sleep blocks the io thread before observeOn switches threads; a response
                    // at 120 ms waits another 180 ms, while one at 450 ms passes straight through.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    // Errors get the same minimum delay before onErrorReturn turns them into a
                    // result.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(WithdrawalRecordErrorHandler<Any, BaseResult<List<WithdrawalItem>>>())
                .subscribe(object : BaseObserver<BaseResult<List<WithdrawalItem>>, List<WithdrawalItem>>() {
                    override fun onNext(t: BaseResult<List<WithdrawalItem>>) {
                        // The BaseObserver handling runs before the view callback, and the safe
                        // call skips delivery when no view is attached.
                        super.onNext(t)

                        view?.onGetWithdrawalRecordListData(t)
                    }
                })

    }
}
