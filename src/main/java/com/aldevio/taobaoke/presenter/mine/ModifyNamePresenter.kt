/*
 * Sends a new user name through MineModel and passes the server's result, or an error result built
 * by ModifyNameErrorHandler, to the modify-name view.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult

class ModifyNamePresenter(v: MineContract.IModifyNameView) : BasePresenter<MineContract.IModifyNameView, MineModel>(v),
    MineContract.IModifyNamePresenter {
    override fun createModel() {
        model = MineModel()
    }

    override fun modifyName(name: String) {
        // model!! needs createModel to have run first, and view?. drops the result if the view is
        // gone by the time it arrives.
        model!!.modifyName(name)
                .handleDelay(this, 300)
                .onErrorReturn(ModifyNameErrorHandler)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onModifyName(t)
                    }
                })
    }
}
