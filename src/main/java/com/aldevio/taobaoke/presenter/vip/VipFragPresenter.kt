/*
 * Requests VIP screen data and customer service data through two separate models, and hands each
 * result from onNext unchanged to the view. Each request goes through handleDelay with this
 * presenter before it is subscribed.
 */
package com.aldevio.taobaoke.presenter.vip

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handle
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.VipModel
import com.raltevex.network.entity.BaseResult

class VipFragPresenter(v: VipContract.IVipFragView) :
    BasePresenter<VipContract.IVipFragView, VipModel>(v),
    VipContract.IVipFragPresenter {

    /**
     * Used only for the customer service request; the VIP data comes from the generic model.
     */
    private val mineModel = MineModel()

    override fun createModel() {
        // getVipFragData dereferences model with !!, so this must have run before it or that call
        // throws.
        model = VipModel()
    }

    override fun getVipFragData() {
        model!!.getVipFragData()
            .handleDelay(this, 600L)
            .subscribe(object : BaseObserver<BaseResult<VipFragEntity>, VipFragEntity>() {

                override fun onNext(t: BaseResult<VipFragEntity>) {
                    // The BaseObserver handling runs first; if the view is null by then, the
                    // result is dropped.
                    super.onNext(t)
                    view?.onGetVipFragData(t)
                }
            })
    }

    override fun getCustomerServiceData() {
        mineModel
            .getCustomerService()
            .handleDelay(this, 300)
            .subscribe(object : BaseObserver<BaseResult<CustomerServiceEntity>, CustomerServiceEntity>() {
                override fun onNext(t: BaseResult<CustomerServiceEntity>) {
                    super.onNext(t)
                    view?.onGetCustomerServiceData(t)
                }
            })
    }
}
