/*
 * Drives the search screen's five loads: hot keywords, input suggestions, search history, clearing
 * the history and inserting a history entry. Each takes an Observable from IndexModel, runs it on
 * the io scheduler and passes it through delay consumers keyed to the call's start time. It then
 * switches to the main thread, registers the subscription with this presenter, and turns any error
 * into a BaseResult through the matching error handler. The view therefore gets every outcome,
 * success or failure, through one callback per load.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.SearchKeywordEntity
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchRecordPresenter(v: IndexContract.ISearchRecordView) : BasePresenter<IndexContract.ISearchRecordView, IndexModel>(v), IndexContract.ISearchRecordPresenter {
    /**
     * Sets the model that every load method dereferences with !!; calling any of them before this
     * has run throws a NullPointerException.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getHotSearchKeywordListData() {
        val observable = model!!.getHotSearchKeywordListData()
        // Taken when the method is called, before subscription, and passed with 300 to both delay
        // consumers, so the success and error paths share one reference time.
        val startTime = System.currentTimeMillis()
        // Order matters here. doOnError sits before onErrorReturn, so it sees the raw throwable.
        // onErrorReturn sits after observeOn, so the error handler's result goes to the
        // main-thread observer just like a success.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(startTime, 300))
                .doOnError(DelayErrorConsumer(startTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(HotSearchKeywordErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<SearchKeywordEntity>>, List<SearchKeywordEntity>>() {
                    // Errors were turned into values upstream, so failures also arrive here; the
                    // view has to check t.code instead of relying on onError.
                    override fun onNext(t: BaseResult<List<SearchKeywordEntity>>) {
                        super.onNext(t)
                        // view is nullable, so a result that arrives while it is null is silently
                        // dropped.
                        view?.onGetHotSearchKeywordListData(t)
                    }
                })
    }

    override fun getInputRelativeListData(keyword: String) {
        // The keyword reaches the model unchanged; an empty or blank string is not filtered here.
        val observable = model!!.getInputRelativeListData(keyword)
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(startTime, 300))
                .doOnError(DelayErrorConsumer(startTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(InputRelativeErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<String>>, List<String>>() {
                    override fun onNext(t: BaseResult<List<String>>) {
                        super.onNext(t)
                        // Receives both suggestion lists and error results mapped by
                        // InputRelativeErrorHandler.
                        view?.onGetInputRelativeListData(t)
                    }
                })
    }

    override fun getSearchRecordKeywordListData() {
        val observable = model!!.getSearchRecordKeywordListData()
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(startTime, 300))
                .doOnError(DelayErrorConsumer(startTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(SearchRecordKeywordErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<SearchRecordKeywordEntity>>, List<SearchRecordKeywordEntity>>() {
                    override fun onNext(t: BaseResult<List<SearchRecordKeywordEntity>>) {
                        super.onNext(t)
                        view?.onGetSearchRecordKeywordListData(t)
                    }
                })
    }

    override fun clearSearchRecord() {
        // Uses the same result type as the history list load, so clearing is reported as a
        // list-shaped result.
        val observable = model!!.clearSearchRecord()
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(startTime, 300))
                .doOnError(DelayErrorConsumer(startTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(ClearSearchRecordErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<SearchRecordKeywordEntity>>, List<SearchRecordKeywordEntity>>() {
                    override fun onNext(t: BaseResult<List<SearchRecordKeywordEntity>>) {
                        super.onNext(t)
                        // Error results mapped by ClearSearchRecordErrorHandler arrive here too,
                        // so the view should check code before treating the history as cleared.
                        view?.onClearSearchRecord(t)
                    }
                })
    }

    override fun insertSearchRecord(searchRecordKeywordEntity: SearchRecordKeywordEntity) {
        // The entity goes to the model as given; nothing here checks it for duplicates or empty
        // fields.
        val observable = model!!.insertSearchRecord(searchRecordKeywordEntity)
        val startTime = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(startTime, 300))
                .doOnError(DelayErrorConsumer(startTime, 300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(InsertSearchRecordErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<List<SearchRecordKeywordEntity>>, List<SearchRecordKeywordEntity>>() {
                    override fun onNext(t: BaseResult<List<SearchRecordKeywordEntity>>) {
                        super.onNext(t)
                        // As with the other loads, failures arrive here with code and msg set by
                        // InsertSearchRecordErrorHandler.
                        view?.onInsertSearchRecord(t)
                    }
                })
    }

}
