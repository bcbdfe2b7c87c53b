/*
 * Fetches the drawback-process list for one order through MineModel and hands the result to the
 * view on the main thread. The request runs on the io scheduler and registers its subscription
 * with this presenter through AddSubscriptionConsumer. Errors are turned into results by
 * DrawbackProcessErrorMapper. model must already be set, for example by createModel, before
 * getDrawbackProcessList runs, since it is read with !!.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DrawbackProcessPresenter(v: MineContract.IDrawbackProcessView) : BasePresenter<MineContract.IDrawbackProcessView, MineModel>(v), MineContract.IDrawbackProcessPresenter{

    override fun createModel() {
        model = MineModel()
    }

    override fun getDrawbackProcessList(orderId: String) {
        val observable = model!!.getDrawbackProcessList(orderId)
        // The timestamp is taken before subscribing, so request time counts toward the minimum: a
        // reply after 200 ms waits roughly 500 ms more, while one after 900 ms is not held.
        val changeTime = System.currentTimeMillis()
        // Results and errors are held back until at least 700 ms have passed since changeTime
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(changeTime, 700L))
                .doOnError(DelayErrorConsumer(changeTime, 700L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(DrawbackProcessErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<DrawbackProcessEntity>, DrawbackProcessEntity>(){
                    override fun onNext(t: BaseResult<DrawbackProcessEntity>) {
                        super.onNext(t)
                        // The view is read with ?., so if it is null the result is dropped.
                        view?.onGetDrawbackProcessList(t)
                    }
                })
    }
}
