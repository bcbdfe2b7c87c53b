/*
 * Loads the mine page's customer-service info and user info from MineModel and hands each result
 * to the view. Request failures are turned into error results by the handlers in this package.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable

class MinePresenter(v: MineContract.IMineView) : BasePresenter<MineContract.IMineView, MineModel>(v), MineContract.IMinePresenter {
    override fun getCustomerServiceData() {
        // model!! throws if createModel has not set the model yet. onErrorReturn sits after
        // handleDelay, so any upstream error is mapped to a result.
        model!!.getCustomerService().handleDelay(this, 300)
                .onErrorReturn(CustomerServiceErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<CustomerServiceEntity>, CustomerServiceEntity>() {
                    override fun onNext(t: BaseResult<CustomerServiceEntity>) {
                        super.onNext(t)
                        view?.onGetCustomerServiceData(t)
                    }
                })
    }

    override fun createModel() {
        model = MineModel()
    }

    override fun getMineInfo() {
        // zip waits for both requests, and if either fails the whole stream fails, so a fans-count
        // error replaces even a successful user-info result.
        Observable.zip(model!!.getFansCount(),
                model!!.getMineInfo(),
                MineInfoCombiner)
                .handleDelay(this, 600)
                .onErrorReturn(MineInfoErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<UserInfoEntity>, UserInfoEntity>() {
                    override fun onNext(t: BaseResult<UserInfoEntity>) {
                        super.onNext(t)
                        view?.onGetMineInfo(t)
                    }
                })
    }
}
