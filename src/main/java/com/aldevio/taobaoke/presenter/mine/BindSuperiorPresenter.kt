/*
 * Issues three requests through MineModel and delivers each response to the bind-superior view.
 * Every request uses the same chain. Work is subscribed on the IO scheduler and padded so that
 * neither a value nor an error arrives sooner than 300 ms after the call. It is then moved to the
 * main thread and registered through addSubscription, and any error is replaced by a BaseResult
 * from the matching mapper object. model has to be set before any request method runs, since each
 * dereferences it with !!.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindSuperiorPresenter(v: MineContract.IBindSuperiorView) :
    BasePresenter<MineContract.IBindSuperiorView, MineModel>(v), MineContract.IBindSuperiorPresenter {

    /**
     * Supplies the model that the request methods later read through model!!.
     */
    override fun createModel() {
        model = MineModel()
    }

    override fun getSuperiorData(superiorInviteCode: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.getSuperiorData(superiorInviteCode)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // results are held back until at least 300 ms have passed since the request started
            .doOnNext {
                val cost = System.currentTimeMillis() - currentTimeMillis
                // For example, a reply after 120 ms sleeps 180 ms more, and one after 450 ms
                // passes straight on. The sleep happens on the IO thread because it sits before
                // observeOn.
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .doOnError {
                val cost = System.currentTimeMillis() - currentTimeMillis
                // Errors get the same 300 ms floor, and this step sees the raw throwable because
                // it runs before onErrorReturn.
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn(GetSuperiorDataErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<TeamMemberEntity>, TeamMemberEntity>() {
                override fun onNext(t: BaseResult<TeamMemberEntity>) {
                    super.onNext(t)
                    // With no attached view the result is dropped without notice.
                    view?.onGetSuperiorData(t)
                }

            })
    }

    override fun getSuperiorDataByQr(qrString: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.getSuperiorDataByQR(qrString)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // results are held back until at least 300 ms have passed since the request started
            .doOnNext {
                val cost = System.currentTimeMillis() - currentTimeMillis
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .doOnError {
                val cost = System.currentTimeMillis() - currentTimeMillis
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn(GetSuperiorDataByQrErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onGetSuperiorDataByQr(t)
                }

            })
    }

    override fun bindSuperiorInviteCode(superiorInviteCode: String) {
        val currentTimeMillis = System.currentTimeMillis()
        model!!.bindSuperiorInviteCode(superiorInviteCode)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            // results are held back until at least 300 ms have passed since the request started
            .doOnNext {
                val cost = System.currentTimeMillis() - currentTimeMillis
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .doOnError {
                val cost = System.currentTimeMillis() - currentTimeMillis
                if (cost < 300L) Thread.sleep(300L - cost)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { addSubscription(it) }
            .onErrorReturn(BindSuperiorInviteCodeErrorMapper)
            .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                override fun onNext(t: BaseResult<String>) {
                    super.onNext(t)
                    view?.onBindSuperiorInviteCode(t)
                }

            })
    }
}
