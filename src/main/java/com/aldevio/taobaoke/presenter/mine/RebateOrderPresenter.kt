/*
 * Loads the rebate order list for a given HttpRequest through MineModel and delivers it to the
 * rebate order view on the main thread. The call subscribes on io. RebateOrderErrorHandler
 * converts errors into a BaseResult, so onGetOrderListData receives both successful and failed
 * outcomes.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RebateOrderPresenter(v : MineContract.IRebateOrderView) : BasePresenter<MineContract.IRebateOrderView, MineModel>(v), MineContract.IRebateOrderPresenter{

    override fun createModel() {
        model = MineModel()
    }

    override fun getOrderListData(request: HttpRequest) {
        // The request object is passed straight to the model. The !! throws if createModel has not
        // yet assigned model.
        val observable = model!!.getOrderListData(request)
        // The time is captured before subscription and given, with 300, to both delay consumers
        // below.
        val currentTime = System.currentTimeMillis()
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTime, 300))
                .doOnError(DelayErrorConsumer(currentTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(RebateOrderErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<OrderItem>>, List<OrderItem>>(){
                    override fun onNext(t: BaseResult<List<OrderItem>>) {
                        super.onNext(t)
                        // This runs after the base observer's onNext. When view is null, the list
                        // is discarded.
                        view?.onGetOrderListData(t)
                    }
                } )
    }

}
