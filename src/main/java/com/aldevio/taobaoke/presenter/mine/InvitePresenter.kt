/*
 * Loads invite data through MineModel for the view, and submits the task that SavedData marks as
 * pending through LifeModel. In both paths, onErrorReturn turns errors into BaseResult objects
 * that arrive through onNext.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.InviteEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

class InvitePresenter(v: MineContract.IInviteView) : BasePresenter<MineContract.IInviteView, MineModel>(v), MineContract.IInvitePresenter {

    override fun createModel() {
        model = MineModel()
    }

    private val lifeModel = LifeModel()

    override fun getInviteData() {
        // The !! throws if createModel has not set model.
        val observable = model!!.getInviteData()
        observable.handleDelay(this)
                .onErrorReturn(InviteErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<InviteEntity>, InviteEntity>() {
                    override fun onNext(t: BaseResult<InviteEntity>) {
                        super.onNext(t)
                        view?.onGetInviteData(t)
                    }
                })
    }

    override fun doTask(httpRequest: HttpRequest) {
        // Only "everyday" and "novice" send a request; any other stored value does nothing.
        if (SavedData.instance.task == "everyday") {
            val observable = lifeModel.doEverydayTask(httpRequest)
            val observer = DoTaskEverydayObserver()
            // doOnError runs before onErrorReturn, so it marks the observer failed before the
            // mapped result reaches onNext, and the saved task is kept.
            observable.handleDelay(this)
                    .doOnError { observer.failed = true }
                    .onErrorReturn(DoTaskEverydayErrorMapper)
                    .subscribe(observer)
        } else if (SavedData.instance.task == "novice") {
            // This follows the everyday flow, using the novice request, mapper and observer.
            val observable = lifeModel.doNoviceTask(httpRequest)
            val observer = DoTaskNoviceObserver()
            observable.handleDelay(this)
                    .doOnError { observer.failed = true }
                    .onErrorReturn(DoTaskNoviceErrorMapper)
                    .subscribe(observer)
        }
    }

}
