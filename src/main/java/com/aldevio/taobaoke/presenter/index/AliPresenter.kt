/*
 * Loads the home category list, preferring a cached copy. The JSON under key "IndexCategoryData"
 * in SavedData is parsed with IndexCategoryTypeToken and either handed straight to the view or
 * replaced by a request through IndexModel. The request runs on the io scheduler, passes beginTime
 * and 300 ms to DelayConsumer and DelayErrorConsumer, and is delivered on the main thread.
 * IndexCategoryErrorMapper turns failures into result objects, so the observer sees success and
 * failure alike in onNext. getIndexCategoryData dereferences model with !!, so createModel must
 * have run first.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AliPresenter(v: IndexContract.IAliView) : BasePresenter<IndexContract.IAliView, IndexModel>(v), IndexContract.IAliPresenter {
    override fun createModel() {
        this.model = IndexModel()
    }

    /**
     * Serves the cached category result while it parses and its refresh interval has not passed
     * since lastRefresh; otherwise the network is hit.
     */
    override fun getIndexCategoryData() {
        val json = SavedData.getInstance().getString("IndexCategoryData", "")
        var baseResult: SuperBaseResult<List<CategoryItem>>? = null
        if (!json.isNullOrBlank()) {
            // A corrupt cache is ignored on purpose: baseResult stays null and the network path is
            // taken.
            try {
                //解析数据缓存
                val type = IndexCategoryTypeToken().type
                val dataItemNewsBaseResult: SuperBaseResult<List<CategoryItem>> = Gson().fromJson(json, type)
                baseResult = dataItemNewsBaseResult
            } catch (throwable: Throwable) {
            }
        }
        // A missing, unparsable or stale cache entry all lead to a fresh request.
        if (baseResult != null && !baseResult.isNeedRefresh()) {
            view?.onGetIndexCategoryData(baseResult)
        } else {
            val observable :Observable<SuperBaseResult<List<CategoryItem>>> = model!!.getIndexCategoryData()
            // Taken before subscribing so both delay consumers measure from the start of the
            // request.
            val beginTime = System.currentTimeMillis()
            observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(beginTime, 300L))
                .doOnError(DelayErrorConsumer(beginTime, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(IndexCategoryErrorMapper)
                .subscribe(object :BaseObserver<BaseResult<*>, Any?>(){
                    override fun onNext(t: BaseResult<*>) {
                        super.onNext(t)
                        @Suppress("UNCHECKED_CAST")
                        val tmpBaseResult = t as SuperBaseResult<List<CategoryItem>>
                        // Only successful results are cached, so a mapped failure never replaces a
                        // good cached copy; lastRefresh is stamped before serializing so the next
                        // staleness check can use it.
                        if (tmpBaseResult.isSuccess){
                            tmpBaseResult.lastRefresh = System.currentTimeMillis()
                            SavedData.getInstance().saveValue("IndexCategoryData",Gson().toJson(tmpBaseResult))
                        }
                        // The view may have been detached while the request was in flight.
                        if (view != null){
                            view!!.onGetIndexCategoryData(tmpBaseResult)
                        }
                    }
                })
        }
    }

}
