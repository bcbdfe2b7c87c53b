/*
 * Runs the withdrawal screen's three requests, user info, withdrawal and task completion. Each
 * takes an Rx stream from a model, subscribes on the io scheduler and hands the start time to
 * timing consumers. Each then moves to the main thread and replaces any error with a BaseResult,
 * so the observer's onNext always receives a value.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class WithdrawalPresenter(v: MineContract.IWithdrawalView) : BasePresenter<MineContract.IWithdrawalView, MineModel>(v), MineContract.IWithdrawalPresenter {

    override fun createModel() {
        model = MineModel()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getMineInfo() {
        // model!! throws if createModel has not yet set the model.
        val mineInfo = model!!.getMineInfo()
        val currentTimeMillis = System.currentTimeMillis()
        // onErrorReturn follows observeOn, so the handler and its network check run on the main
        // thread; the unchecked cast holds at runtime because generics are erased.
        mineInfo
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(GetMineInfoErrorHandler as Function<Throwable, BaseResult<UserInfoEntity>>)
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity?>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        // Gets both server results and handler error results, told apart by code;
                        // nothing is delivered when view is null.
                        view?.onGetMineInfo(t)
                    }
                })
    }

    @Suppress("UNCHECKED_CAST")
    override fun withdrawal(money: String) {
        val observable = model!!.withdrawal(money)
        // Withdrawal passes 700 ms to the timing consumers, against 300 ms for the other two
        // requests.
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 700L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 700L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(WithdrawalErrorHandler as Function<Throwable, BaseResult<String>>)
                .subscribe(object : BaseObserver<BaseResult<String>, String?>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onWithdrawal(t)
                    }
                })
    }

    /**
     * The task request comes from this separate LifeModel, not from model.
     */
    private val lifeMode: LifeModel=LifeModel()
    @Suppress("UNCHECKED_CAST")
    override fun doTask(httpRequest: HttpRequest) {
        val observable = lifeMode.doNoviceTask(httpRequest)
        val currentTimeMillis = System.currentTimeMillis()
        // A new observer per call keeps the failed flag scoped to one request.
        val observer = DoTaskObserver()
        // The flag-setting doOnError must stay before onErrorReturn, since a replaced error never
        // reaches later operators; otherwise DoTaskObserver would clear the saved task even on
        // failure.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .doOnError { observer.failed = true }
                .onErrorReturn(DoTaskErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(observer)
    }
}
