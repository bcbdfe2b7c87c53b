/*
 * Runs the novice-task request through LifeModel while a loading indicator shows, and holds the
 * result back until at least 300 ms have passed. It turns any failure into a BaseResult through
 * TaskErrorHandler and hands every outcome to the view's onDoTask on the main thread. The stored
 * task is cleared only when the server actually answered.
 */
package com.aldevio.taobaoke.presenter

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NonNetWorkPresenter(v: UsualContract.INonNetWorkView) :
    BasePresenter<UsualContract.INonNetWorkView, IBaseModel>(v), UsualContract.INonNetWorkPresenter {

    private val lifeModel = LifeModel()

    override fun createModel() {
    }

    override fun doTask(httpRequest: HttpRequest) {
        super.doTask(httpRequest)
        //当前完成任务需要一点时间的话,特添加一个loading
        val httpRequestBody = lifeModel.doNoviceTask(httpRequest)

        val currentTimeMillis = System.currentTimeMillis()
        // Set on the io thread when the request errors. Because onErrorReturn turns the error into
        // a normal item, onNext has no other way to tell a substituted result from a real one.
        var failed = false
        httpRequestBody.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext { waitAtLeast(currentTimeMillis, 300L) }
            .doOnError {
                failed = true
                waitAtLeast(currentTimeMillis, 300L)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showLoading() }
            .onErrorReturn(TaskErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    //请求成功保存当前task清空
                    if (!failed) {
                        // Any real server reply clears the task, whatever code that reply carries,
                        // since the result's code is not checked here.
                        SavedData.instance.task = ""
                    }
                    view?.onDoTask(t)
                }

            })
    }

    //请求过快时补足剩余的时间
    private fun waitAtLeast(startMillis: Long, delayMillis: Long) {
        val elapsed = System.currentTimeMillis() - startMillis
        if (elapsed < delayMillis) {
            // For example, a reply after 120 ms sleeps 180 ms on the io thread, and a reply after
            // 400 ms does not sleep.
            Thread.sleep(delayMillis - elapsed)
        }
    }
}
