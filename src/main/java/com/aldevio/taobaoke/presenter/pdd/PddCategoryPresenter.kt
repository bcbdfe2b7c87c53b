/*
 * Fetches the goods list for a Pdd category through PddModel and passes it to the bound view. The
 * public entry asks the model for an Observable, then the private overload subscribes on io. Each
 * value or error is held until 300 ms have passed since the chain was built, and the result is
 * observed on the main thread. The Disposable goes to addSubscription, and errors become
 * BaseResult values through PddCategoryErrorHandler. This way onGetCategoryGoodsListData is called
 * for failures as well as successes.
 */
package com.aldevio.taobaoke.presenter.pdd

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.PddIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.PddModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PddCategoryPresenter(v: PddIndexContract.IPddCategoryView) : BasePresenter<PddIndexContract.IPddCategoryView, PddModel>(v), PddIndexContract.IPddCategoryPresenter {

    override fun createModel() {
        model = PddModel()
    }

    override fun getCategoryGoodsListData(request: HttpRequest) {
        // A null model, meaning createModel was not called, or a null Observable from the model
        // ends in NullPointerException.
        model?.getCategoryGoodsListData(request)?.let { getCategoryGoodsListData(it) } ?: throw NullPointerException()
    }

    private fun getCategoryGoodsListData(observable: Observable<BaseResult<List<BaseGoodsItem>>>) {
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // results never arrive sooner than 300 ms after the request started
                    val elapsed = System.currentTimeMillis() - startTime
                    // For example, a reply after 50 ms sleeps for 250 ms on the io thread, and a
                    // reply after 300 ms or more is not delayed.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    // The same padding applies to errors, before they reach the error handler.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(PddCategoryErrorHandler<Any, BaseResult<List<BaseGoodsItem>>>())
                .subscribe(object : BaseObserver<BaseResult<List<BaseGoodsItem>>, List<BaseGoodsItem>>() {
                    override fun onNext(t: BaseResult<List<BaseGoodsItem>>) {
                        // The superclass onNext runs first; when the view is null the result is
                        // silently dropped.
                        super.onNext(t)

                        view?.onGetCategoryGoodsListData(t)
                    }
                })

    }
}
