/*
 * Loads the everyday and novice task lists and submits task actions, forwarding each response to
 * the view. Both list loads zip a LifeModel request with MineModel.getMineInfo, so an item arrives
 * only after both replies, and the zipper refreshes the saved coin. An error anywhere above
 * onErrorReturn, including either side of the zip, is turned into a BaseResult by the matching
 * error mapper, so failures also reach the view through onNext.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult

/**
 * Description：任务Presenter
 *
 */
class TaskPresenter(v: LifeContract.ITaskView) : BasePresenter<LifeContract.ITaskView, LifeModel>(v), LifeContract.ITaskPresenter {
    /**
     * Kept apart from model, which is a LifeModel; both list loads use it for the user-info half
     * of the zip.
     */
    private val mineModel: MineModel = MineModel()

    override fun createModel() {
        model = LifeModel()
    }

    override fun getEverydayTaskList() {
        // model!! throws if createModel has not yet set model.
        model!!.getEverydayTakList().zipWith(mineModel.getMineInfo(), EverydayTaskZipper)
                .handleDelay(this)
                .onErrorReturn(EverydayTaskErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<List<TaskEntity>>, List<TaskEntity>>() {
                    override fun onNext(t: BaseResult<List<TaskEntity>>) {
                        super.onNext(t)
                        view?.onGetEverydayTaskList(t)
                    }
                })
    }

    override fun getNoviceTaskList() {
        model!!.getNoviceTaskList().zipWith(mineModel.getMineInfo(), NoviceTaskZipper)
                .handleDelay(this)
                .onErrorReturn(NoviceTaskErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<List<TaskEntity>>, List<TaskEntity>>() {
                    override fun onNext(t: BaseResult<List<TaskEntity>>) {
                        super.onNext(t)
                        view?.onGetNoviceTaskList(t)
                    }
                })
    }

    /**
     * Calls doNoviceTask for any HttpRequest and, unlike the list loads, does not fetch user info,
     * so the saved coin is not refreshed here.
     */
    override fun doTask(httpRequest: HttpRequest) {
        model!!.doNoviceTask(httpRequest)
                .handleDelay(this)
                .onErrorReturn(DoTaskErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        view?.onDoTask(t)
                    }
                })
    }
}
