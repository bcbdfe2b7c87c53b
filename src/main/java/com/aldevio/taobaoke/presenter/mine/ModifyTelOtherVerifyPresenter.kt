/*
 * Fetches MineModel.getMineInfo on the io scheduler, keeps every outcome back until 700 ms have
 * passed since the call, and delivers it on the main thread to the view's onGetMineInfo.
 * ModifyTelOtherVerifyErrorFunction turns errors into a BaseResult, so successes and failures both
 * reach onGetMineInfo.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ModifyTelOtherVerifyPresenter(v: MineContract.IModifyTelOtherVerifyView) : BasePresenter<MineContract.IModifyTelOtherVerifyView, MineModel>(v),
        MineContract.IModifyTelOtherVerifyPresenter {


    override fun createModel() {
        model = MineModel()
    }

    override fun getMineInfo() {
        // For example, a reply at 300 ms sleeps another 400 ms; one at 800 ms goes on at once.
        val startTime = System.currentTimeMillis()
        model!!.getMineInfo()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    // the request takes at least 700 ms
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - startTime
                    if (elapsed < 700L) Thread.sleep(700L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(ModifyTelOtherVerifyErrorFunction)
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        view?.onGetMineInfo(t)
                    }
                })
    }
}
