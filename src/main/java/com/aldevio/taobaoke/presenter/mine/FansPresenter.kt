/*
 * Loads the fans list and the fans count as two model requests, merges them with FansDataZipper,
 * and delivers one combined result to the view on the main thread. Work runs on the io scheduler,
 * and the subscription is registered with this presenter through AddSubscriptionConsumer. Any
 * error from either request or from the merge is turned into a result by FansErrorMapper. model
 * must be set before getFansData runs, because it is read with !!.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.TeamMemberData
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FansPresenter(v: MineContract.IFansView) : BasePresenter<MineContract.IFansView, MineModel>(v), MineContract.IFansPresenter{

    override fun createModel() {
        model = MineModel()
    }

    override fun getFansData(httpRequest: HttpRequest) {
        val teamMemberObservable = model!!.getFansListData(httpRequest)
        val fansCountObservable = model!!.getFansCount()
        // zip pairs the first emission of each request, so a result appears only after both have
        // responded; an error from either one ends the zipped stream and goes to FansErrorMapper.
        val finalObservable = Observable.zip(teamMemberObservable, fansCountObservable, FansDataZipper)
        // The time is taken before subscribing, so the request time counts toward the 300 ms: a
        // merged reply after 100 ms is held about 200 ms more.
        val changeTime = System.currentTimeMillis()
        // Results and errors are held back until at least 300 ms have passed since changeTime
        finalObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(changeTime, 300L))
                .doOnError(DelayErrorConsumer(changeTime, 300L))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(FansErrorMapper)
                .subscribe(
                        object : BaseObserver<BaseResult<TeamMemberData>, TeamMemberData>(){
                            override fun onNext(t: BaseResult<TeamMemberData>) {
                                super.onNext(t)
                                // The view is read with ?., so the result is dropped if it is
                                // null.
                                view?.onGetFansData(t)
                            }
                        }
                )
    }

}
