/*
 * Supplies the index category list to its view, preferring a copy cached as JSON in SavedData
 * under the key PddIndexCategoryData. If there is no readable cached copy, or it needs refreshing,
 * PddModel is queried on an io thread and results are delivered on the main thread. Errors become
 * results through PddIndexCategoryErrorHandler. Only successful responses are stamped with
 * lastRefresh and written back, so a failed request leaves any older cached JSON in place and the
 * next call requests again.
 */
package com.aldevio.taobaoke.presenter.pdd

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.PddIndexContract
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.PddModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PddIndexPresenter(v: PddIndexContract.IPddIndexView) : BasePresenter<PddIndexContract.IPddIndexView, PddModel>(v), PddIndexContract.IPddIndexPresenter {

    override fun createModel() {
        model = PddModel()
    }

    override fun getIndexCategoryData() {
        // A missing key gives the empty default, which isNullOrBlank treats the same as having no
        // cache.
        val datas: String? = SavedData.getInstance().getString("PddIndexCategoryData", "")
        var result: SuperBaseResult<List<CategoryItem>>? = null
        if (!datas.isNullOrBlank()) {
            try {
                // The anonymous TypeToken subclass keeps the generic List<CategoryItem> type,
                // which a plain class literal would lose at runtime.
                val token = object : TypeToken<SuperBaseResult<List<CategoryItem>>>() {}.type
                result = Gson().fromJson<SuperBaseResult<List<CategoryItem>>>(datas, token)
            } catch (e: Throwable) {
                // an unreadable cache falls back to loading from the network
            }
        }
        // A cached copy still within its refresh interval reaches the view without any request
        // being made.
        if (result != null && !result.isNeedRefresh()) {
            view?.onGetIndexCategoryData(result)
        } else {
            val now: Long = System.currentTimeMillis();
            // doOnError sits before observeOn and runs on the io thread. onErrorReturn sits after
            // it, so the fallback result is built on the main thread.
            model!!.getPddIndexCategoryData().subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext(DelayConsumer(now, 300L))
                    .doOnError(DelayErrorConsumer(now, 300L))
                    //最后指定回调线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(AddSubscriptionConsumer(this))
                    .onErrorReturn(PddIndexCategoryErrorHandler)
                    .subscribe(object : BaseObserver<BaseResult<List<CategoryItem>>, List<CategoryItem>>() {
                        override fun onNext(t: BaseResult<List<CategoryItem>>) {
                            super.onNext(t)
                            // PddIndexCategoryErrorHandler builds a SuperBaseResult, so results
                            // from the error path also pass this cast.
                            val result: SuperBaseResult<*> = t as SuperBaseResult<*>
                            if (result.isSuccess) {
                                // The time is set before serialising, so the saved JSON carries
                                // when this copy was fetched.
                                result.lastRefresh = System.currentTimeMillis()
                                SavedData.getInstance().saveValue("PddIndexCategoryData", Gson().toJson(result))
                            }
                            // The view receives failed results as well as successful ones; if view
                            // is null the result is dropped.
                            view?.onGetIndexCategoryData(t)
                        }
                    })
        }
    }
}
