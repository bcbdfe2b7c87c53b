/*
 * Loads income-detail lists for an IIncomeDetailFragView by choosing one of three MineModel
 * requests from the request's type value, then reports the outcome to the view. Each chain does
 * its work on the io scheduler and runs the two timing consumers with the same start time and 300.
 * It then switches to the main thread and turns any error into a result using the matching
 * IncomeDetailErrorMapper. Because errors become items, the view learns of success and failure
 * alike through onGetIncomeDetailListData. createModel must have set model before a request is
 * made, or the model!! dereference throws.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.IncomeDetailItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IncomeDetailFragPresenter(v: MineContract.IIncomeDetailFragView) : BasePresenter<MineContract.IIncomeDetailFragView, MineModel>(v),MineContract.IIncomeDetailFragPresenter
{
    override fun createModel()
    {
        // BasePresenter's model is filled here; each request path below reads it with !!.
        this.model = MineModel()
    }

    //获取收益明细，按 type 选择个人、分部或邀请的数据，默认 personal
    override fun getIncomeDetailListData(request: HttpRequest)
    {
        // A missing type falls back to personal. Any value other than the three listed matches no
        // branch, so no request is sent and the view gets no callback.
        when(request["type"] ?: "personal"){
            "personal" ->{
                // Captured just before the chain is built and shared by both timing consumers,
                // along with the same 300.
                val startTime = System.currentTimeMillis()
                // onErrorReturn comes after doOnError and observeOn. So the error consumer still
                // sees the original throwable, and the mapper and onNext both run on the main
                // thread.
                model!!.getPersonalIncomeDetailListData(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(startTime,300))
                        .doOnError(DelayErrorConsumer(startTime,300))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(IncomeDetailErrorMapper1)
                        .subscribe(object : BaseObserver<BaseResult<List<IncomeDetailItem>>, List<IncomeDetailItem>>() {

                            override fun onNext(data: BaseResult<List<IncomeDetailItem>>) {
                                // The base observer's handling runs first; the view call is then
                                // skipped when view is null.
                                super.onNext(data)
                                view?.onGetIncomeDetailListData(data)
                            }
                        })
            }
            "branch" ->{
                val startTime = System.currentTimeMillis()
                // Same chain as the personal branch, except that it calls the branch request and
                // uses IncomeDetailErrorMapper3 for errors.
                model!!.getBranchIncomeDetailListData(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(startTime,300))
                        .doOnError(DelayErrorConsumer(startTime,300))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(IncomeDetailErrorMapper3)
                        .subscribe(object : BaseObserver<BaseResult<List<IncomeDetailItem>>, List<IncomeDetailItem>>() {

                            override fun onNext(data: BaseResult<List<IncomeDetailItem>>) {
                                super.onNext(data)
                                view?.onGetIncomeDetailListData(data)
                            }
                        })
            }
            "invited" ->{
                val startTime = System.currentTimeMillis()
                // Same chain again, except that it calls the invited request and uses
                // IncomeDetailErrorMapper5 for errors.
                model!!.getInvitedIncomeDetailListData(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnNext(DelayConsumer(startTime,300))
                        .doOnError(DelayErrorConsumer(startTime,300))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(AddSubscriptionConsumer(this))
                        .onErrorReturn(IncomeDetailErrorMapper5)
                        .subscribe(object : BaseObserver<BaseResult<List<IncomeDetailItem>>, List<IncomeDetailItem>>() {

                            override fun onNext(data: BaseResult<List<IncomeDetailItem>>) {
                                super.onNext(data)
                                view?.onGetIncomeDetailListData(data)
                            }
                        })
            }
        }
    }

}
