/*
 * Requests the bottom goods list from IndexModel and hands it to the view on the main thread, with
 * the network work on an IO thread. Errors are mapped by CarefullyChosenBottomErrorHandler into a
 * BaseResult, so the view gets the single callback onGetCarefullyChosenBottomData for both success
 * and failure and must check the result's code.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CarefullyChosenBottomPresenter(v: IndexContract.ICarefullyChosenBottomView):BasePresenter<IndexContract.ICarefullyChosenBottomView, IndexModel>(v),IndexContract.ICarefullyChosenBottomPresenter{

    override fun createModel() {
        model = IndexModel()
    }

    override fun getCareFullyChosenBottomData(request: HttpRequest) {
        // model is assigned in createModel; the !! throws NullPointerException if this runs before
        // that.
        val indexBottomData = (model!!).getIndexBottomData(request)
        // Taken before subscription and passed with 300L to both delay consumers, so they share
        // one start time.
        val now = System.currentTimeMillis()
        // The request runs and is disposed on an IO thread; doOnError sits before observeOn, while
        // onErrorReturn sits after it, so the error handler runs on the main thread and its result
        // arrives as a normal onNext.
        indexBottomData.subscribeOn(Schedulers.io())//在IO线程进行网络请求
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(now, 300L))
            .doOnError(DelayErrorConsumer(now, 300L))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(CarefullyChosenBottomErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<List<BaseGoodsItem>>, List<BaseGoodsItem>>() {
                override fun onNext(carefullyChosenBottomList: BaseResult<List<BaseGoodsItem>>) {
                    super.onNext(carefullyChosenBottomList)
                    // If view is null, the result is dropped.
                    view?.onGetCarefullyChosenBottomData(carefullyChosenBottomList)
                }
            })
    }
}
