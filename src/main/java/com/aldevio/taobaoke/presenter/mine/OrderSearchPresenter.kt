/*
 * Looks up one order by its order number through MineModel and delivers the result to the order
 * search view on the main thread. The request subscribes on the io scheduler.
 * OrderSearchErrorHandler turns failures into a BaseResult, so the view gets both success and
 * failure through onFindOrderByOrderNo.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderSearchPresenter(v: MineContract.IOrderSearchView) : BasePresenter<MineContract.IOrderSearchView, MineModel>(v), MineContract.IOrderSearchPresenter {

    override fun createModel() {
        model = MineModel()
    }

    override fun findOrderByOrderNo(orderNo: String) {
        // model is assigned in createModel. The !! throws if this method runs while model is still
        // null.
        val observable = model!!.findOrderByOrderNo(orderNo)
        // The timestamp is taken before subscribing and passed, together with 300, to both delay
        // consumers.
        val currentTime = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTime, 300))
                .doOnError(DelayErrorConsumer(currentTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(OrderSearchErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<OrderItem>, OrderItem>() {
                    override fun onNext(t: BaseResult<OrderItem>) {
                        super.onNext(t)
                        // The base observer's handling runs first. If view is null, the result
                        // goes nowhere.
                        view?.onFindOrderByOrderNo(t)
                    }
                })
    }
}
