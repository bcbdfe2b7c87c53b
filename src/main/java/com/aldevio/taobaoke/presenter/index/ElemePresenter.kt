/*
 * Runs two requests for the Eleme screen: the info fetch through an IndexModel and a task
 * submission through a LifeModel. Both run on the io scheduler and deliver their results to the
 * view on the main thread. Each chain passes the start time and 300L to the delay consumers and
 * registers its subscription with the presenter. Each also turns errors into BaseResult values
 * through its error mapper, so the observer's onNext receives successes and failures alike.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.ElemeInfo
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ElemePresenter(v: IndexContract.IElemeView) : BasePresenter<IndexContract.IElemeView, IndexModel>(v), IndexContract.IElemePresenter {

    private val lifeModel = LifeModel()

    override fun createModel() {
        model = IndexModel()
    }

    override fun getElemeInfo() {
        // createModel must have run first, so a null model fails here rather than inside the
        // chain.
        model ?: throw NullPointerException()
        val observable = model!!.getElemeInfo()
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ElemeInfoErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<ElemeInfo>, ElemeInfo>() {

                    // Receives either the server's result or one built by ElemeInfoErrorMapper.
                    override fun onNext(t: BaseResult<ElemeInfo>) {
                        super.onNext(t)
                        view?.onGetElemeInfo(t)
                    }
                })
    }

    override fun doTask(request: HttpRequest) {
        val observable = lifeModel.doEverydayTask(request)
        val currentTimeMillis = System.currentTimeMillis()
        // The lambdas below capture this flag. The doOnError that sets it sits before
        // onErrorReturn because, once the mapper swallows the error, this flag is the only sign
        // onNext gets that the result came from a failure.
        var failed = false
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .doOnError { failed = true }
                .onErrorReturn(DoTaskErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {

                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Runs for every emitted result, including one DoTaskErrorMapper built
                        // from an error; the saved task is cleared only when the call itself
                        // went through.
                        if (!failed) {
                            SavedData.getInstance().task = ""
                        }
                        // The view is nullable, and the call is skipped when it is gone.
                        view?.onDoTask(t)
                    }
                })
    }

}
