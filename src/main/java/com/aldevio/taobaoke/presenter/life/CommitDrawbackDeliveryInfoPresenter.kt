/*
 * Submits the given HttpRequest through LifeModel and hands a BaseResult to the view on the main
 * thread. createModel must have set model first, because the call dereferences it with !!. The
 * response is held back to a minimum duration, and errors are turned into a BaseResult by
 * DrawbackErrorResultMapper, so the view gets a result on success and on failure.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommitDrawbackDeliveryInfoPresenter(v: LifeContract.ICommitDrawbackDeliveryInfoView) :
    BasePresenter<LifeContract.ICommitDrawbackDeliveryInfoView, LifeModel>(v),
    LifeContract.ICommitDrawbackDeliveryInfoPresenter {

    override fun createModel() {
        model = LifeModel()
    }

    override fun commitDrawbackDeliveryInfo(httpRequest: HttpRequest) {

        val d = model!!.commitDrawbackDeliveryInfo(httpRequest)

        // start is read when this method runs, not when subscription happens. For example, a reply
        // at 250 ms sleeps 450 ms, which brings the total to 700.
        val start = System.currentTimeMillis()
        val minTime = 700L
        d.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext {
                // Let the request take at least minTime ms
                val elapsed = System.currentTimeMillis() - start
                // This runs before observeOn, so the sleep blocks an io thread and never the main
                // thread.
                if (elapsed < minTime) Thread.sleep(minTime - elapsed)
            }
            .doOnError {
                val elapsed = System.currentTimeMillis() - start
                // Failures get the same padding before onErrorReturn maps them.
                if (elapsed < minTime) Thread.sleep(minTime - elapsed)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn(DrawbackErrorResultMapper)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    // If view is null, the result is dropped.
                    view?.onCommitDrawbackDeliveryInfo(t)
                }
            })
    }
}
