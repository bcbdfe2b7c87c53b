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

/**
 * Loads a category's goods list from IndexModel on an IO thread and passes it to the view on the
 * main thread. Failures are turned into a BaseResult by CategoryErrorHandler, so
 * onGetCategoryGoodsListData receives both outcomes.
 */
class CategoryPresenter(v: IndexContract.ICategoryView):BasePresenter<IndexContract.ICategoryView,IndexModel>(v),IndexContract.ICategoryPresenter {
    override fun createModel() {
        model = IndexModel()
    }

    override fun getCategoryGoodsListData(request: HttpRequest) {
        // Throws NullPointerException if createModel has not set model yet.
        val aliCategoryGoodsListData = model!!.getAliCategoryGoodsListData(request)
        // Start time read before subscribing; both delay consumers get it together with 300L.
        val now = System.currentTimeMillis()
        // Disposal also happens on IO; the error handler follows observeOn, so its mapping runs on
        // the main thread and is emitted as onNext.
        aliCategoryGoodsListData.subscribeOn(Schedulers.io())//在IO线程进行网络请求
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(now, 300L))
            .doOnError(DelayErrorConsumer(now, 300L))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(CategoryErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<List<BaseGoodsItem>>, List<BaseGoodsItem>>() {
                override fun onNext(categoryGoodsList: BaseResult<List<BaseGoodsItem>>) {
                    // BaseObserver's handling runs before the view is told.
                    super.onNext(categoryGoodsList)
                    // Nothing is delivered while view is null.
                    view?.onGetCategoryGoodsListData(categoryGoodsList)
                }
            })
    }
}
