/*
 * Requests the question list through MineModel and passes it to the question view on the main
 * thread. The work subscribes on io. QuestionErrorHandler replaces any error with a BaseResult, so
 * onGetQuestionData receives every outcome, whether the request succeeded or failed.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.QuestionEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuestionPresenter(v: MineContract.IQuestionView) : BasePresenter<MineContract.IQuestionView, MineModel>(v), MineContract.IQuestionPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun getQuestionData() {
        // createModel must have set model before this call, or the !! throws a
        // NullPointerException.
        val observable = model!!.getQuestionData()
        // This start time, taken before subscription, goes with 300 into both DelayConsumer and
        // DelayErrorConsumer.
        val currentTime = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTime, 300))
                .doOnError(DelayErrorConsumer(currentTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(QuestionErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<QuestionEntity>>, List<QuestionEntity>>() {
                    override fun onNext(t: BaseResult<List<QuestionEntity>>) {
                        super.onNext(t)
                        // The result reaches the view only when view is non-null, and only after
                        // BaseObserver's own onNext.
                        view?.onGetQuestionData(t)
                    }
                })
    }
}
