/*
 * Loads category goods through JDModel and hands every outcome to the view as a BaseResult. The
 * request runs on the io scheduler. Success and error events pass through delay consumers that
 * share one start time and a value of 300L. Results then switch to the main thread, and
 * CategoryErrorResultMapper turns errors into results, so failures reach
 * onGetCategoryGoodsListData with an error code instead of an exception.
 */
package com.aldevio.taobaoke.presenter.jd

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.JDIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.JDModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class JDCategoryPresenter(v: JDIndexContract.IJdCategoryView) : BasePresenter<JDIndexContract.IJdCategoryView, JDModel>(v),JDIndexContract.IJDCategoryPresenter {

    override fun createModel() {
        model = JDModel()
    }

    override fun getCategoryGoodsListData(httpRequest: HttpRequest) {
        // The model is dereferenced with !!, so createModel must have set it before this call, or
        // this line throws.
        val categoryGoodsListData = model!!.getCategoryGoodsListData(httpRequest)
        // one start time shared by the success and error delay handlers
        val currentTimeMillis = System.currentTimeMillis()
        // doOnError sits before onErrorReturn, so DelayErrorConsumer sees the original throwable.
        // Because onErrorReturn comes after observeOn, the mapper runs on the main thread, and its
        // result skips DelayConsumer.
        categoryGoodsListData
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis,300L))
                .doOnError(DelayErrorConsumer(currentTimeMillis,300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(CategoryErrorResultMapper)
                .subscribe(object : BaseObserver<BaseResult<List<BaseGoodsItem>>,List<BaseGoodsItem>>(){

                    override fun onNext(t: BaseResult<List<BaseGoodsItem>>) {
                        super.onNext(t)
                        // super.onNext runs BaseObserver's handling first. If the view is null,
                        // the result is dropped.
                        view?.onGetCategoryGoodsListData(t)
                    }
                })
    }

}
