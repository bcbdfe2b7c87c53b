/*
 * Drives the footprint screen. Each call takes an Rx stream from MineModel, subscribes on the IO
 * scheduler, switches to the main thread and passes the resulting BaseResult to the view. Failures
 * never reach the observer as errors, because onErrorReturn swaps them for a BaseResult from the
 * matching error handler, so the view's callback handles both outcomes. createModel must set model
 * before either request method runs.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FootprintPresenter constructor(v: MineContract.IFootprintView): BasePresenter<MineContract.IFootprintView, MineModel>(v), MineContract.IFootprintPresenter {
    override fun createModel() {
        model = MineModel()
    }

    override fun getFootprintListData(request: HttpRequest) {
        // model!! throws if createModel has not assigned the model yet.
        val footprintListData = model!!.getFootprintListData(request)
        // Taken before the subscription below, and handed with 300L to both delay consumers.
        val currentTimeMillis = System.currentTimeMillis()
        // doOnNext and doOnError sit before observeOn, so they run on the IO thread. onErrorReturn
        // sits after it, so the error handler runs on the main thread and only after doOnError has
        // seen the original error.
        footprintListData
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(GetFootprintListDataErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                    override fun onNext(t: BaseResult<List<GoodsItem>>) {
                        super.onNext(t)
                        // If view is null, the result is dropped.
                        view?.onGetFootprintListData(t)
                    }
                })
    }

    /**
     * Runs the same pipeline as getFootprintListData, with a String payload and
     * ClearGoodsFootprintErrorHandler.
     */
    override fun clearGoodsFootprint(request: HttpRequest) {
        val observable = model!!.clearGoodsFootprint(request)
        val currentTimeMillis = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ClearGoodsFootprintErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onClearGoodsFootprint(t)
                    }
                })
    }
}
