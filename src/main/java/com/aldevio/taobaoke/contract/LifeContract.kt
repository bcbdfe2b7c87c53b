/*
 * Declares the view and presenter pairs for the coin game, clock-in, coin exchange, tasks,
 * exchange goods, shipping addresses, orders, payment, bills and delivery screens. Each pair is
 * typed against the other through IBaseView and IBasePresenter, and each presenter request reports
 * back through the view's matching on-prefixed method with a BaseResult. Many callbacks take
 * BaseResult<Any>, so those views receive no typed payload.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.BillEntity
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.DeliveryInfoEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.LifeData
import com.aldevio.taobaoke.entity.OrderCallbackEntity
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.RotateWheelGameEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult

interface LifeContract {
    interface ILifeView : IBaseView<ILifePresenter> {
        fun onGetLifeData(result: BaseResult<LifeData>)

        /**
         * The wheel game is the only request here that returns a RotateWheelGameEntity.
         */
        fun onStartRotateWheelGame(result: BaseResult<RotateWheelGameEntity>)

        fun onClockIn(result: BaseResult<Any>)

        /**
         * Doubling has its own request and callback, separate from clockIn, so a view handles the
         * two results independently.
         */
        fun onClockInCoinDouble(result: BaseResult<Any>)

        fun onCoinExchange(result: BaseResult<Any>)

        fun onDoTask(result: BaseResult<Any>)
    }

    interface ILifePresenter : IBasePresenter<ILifeView> {
        fun getLifeData()

        fun startRotateWheelGame()

        fun clockIn()

        fun clockInCoinDouble()

        /**
         * The coin amount is passed as an Int, the only numeric parameter in this file.
         */
        fun coinExchange(coin:Int)

        fun doTask(httpRequest: HttpRequest)
    }


    interface IExchangeCenterView : IBaseView<IExchangeCenterPresenter> {
        /**
         * The list comes wrapped in PageWrapperEntity, not as a bare List as in most other list
         * callbacks.
         */
        fun onGetExchangeGoodsList(result: BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>)
    }

    interface IExchangeCenterPresenter : IBasePresenter<IExchangeCenterView> {
        fun getExchangeGoodsList(httpRequest: HttpRequest)
    }

    interface IExchangeGoodsDetailView : IBaseView<IExchangeGoodsDetailPresenter> {
        fun onGetExchangeGoodsDetail(result: BaseResult<ExchangeGoodsDetailEntity>)
    }

    interface IExchangeGoodsDetailPresenter : IBasePresenter<IExchangeGoodsDetailView> {
        fun getExchangeGoodsDetail(goodsId: String)
    }


    interface IShippingAddressView : IBaseView<IShippingAddressPresenter> {
        fun onGetShippingAddress(result: BaseResult<PageWrapperEntity<ShippingAddressEntity>>)
    }

    interface IShippingAddressPresenter : IBasePresenter<IShippingAddressView> {
        fun getShippingAddress(httpRequest: HttpRequest)
    }


    interface IEditShippingAddressView : IBaseView<IEditShippingAddressPresenter> {
        fun onEditShippingAddress(result: BaseResult<Any>)

        fun onGetCityListData(result: BaseResult<List<CityItem>>)

        fun onDeleteAddress(result: BaseResult<Any>)
    }

    interface IEditShippingAddressPresenter : IBasePresenter<IEditShippingAddressView> {
        /**
         * Saving takes a caller-built HttpRequest, while deleteAddress needs only the address id
         * string.
         */
        fun editShippingAddress(httpRequest: HttpRequest)

        fun getCityListData()

        fun deleteAddress(addressId: String)
    }

    interface IConfirmOrderView : IBaseView<IConfirmOrderPresenter> {
        /**
         * Has the same type as IShippingAddressView's callback, so the confirm screen receives
         * addresses in the same paged wrapper.
         */
        fun onGetShippingAddress(result: BaseResult<PageWrapperEntity<ShippingAddressEntity>>)

        fun onOrder(result: BaseResult<OrderCallbackEntity>)

        /**
         * Payment answers with PayCallbackEntity, the same type IndexContract's onBuyInviteCode
         * receives, while order answers with OrderCallbackEntity.
         */
        fun onPay(result: BaseResult<PayCallbackEntity>)

        fun onDoTask(result: BaseResult<Any>)
    }

    interface IConfirmOrderPresenter : IBasePresenter<IConfirmOrderView> {
        fun getShippingAddress(httpRequest: HttpRequest)

        fun order(httpRequest: HttpRequest)

        fun pay(httpRequest: HttpRequest)

        /**
         * Each contract that needs doTask declares its own copy, so this one is separate from
         * those in ILifePresenter and ITaskPresenter.
         */
        fun doTask(httpRequest: HttpRequest)
    }

    interface IBillView : IBaseView<IBillPresenter> {
        fun onGetBillList(result: BaseResult<List<BillEntity>>)
    }

    interface IBillPresenter : IBasePresenter<IBillView> {
        /**
         * The date is a plain String, so its format is not fixed by the type.
         */
        fun getBillList(date:String)
    }


    interface IWatchDeliveryInfoView : IBaseView<IWatchDeliveryInfoPresenter> {
        fun onGetDeliveryInfoData(result: BaseResult<DeliveryInfoEntity>)
    }

    interface IWatchDeliveryInfoPresenter : IBasePresenter<IWatchDeliveryInfoView> {
        fun getDeliveryInfoData(orderId: String)
    }

    interface IOrderDetailView : IBaseView<IOrderDetailPresenter> {
        fun onGetOrderDetailData(result: BaseResult<OrderDetailEntity>)
        fun onCancelDrawback(result:BaseResult<Any>)
        fun onCancelSelfOperationOrder(result:BaseResult<Any>)
        fun onConfirmReceiveGoods(result: BaseResult<Any>)
        fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>)
    }

    interface IOrderDetailPresenter : IBasePresenter<IOrderDetailView> {
        /**
         * The detail is fetched by parentOrderNo, while the cancel and confirm actions take an
         * orderId.
         */
        fun getOrderDetailData(parentOrderNo: String)
        fun cancelDrawback(orderId: String)
        fun cancelSelfOperationOrder(orderId: String)
        fun confirmReceiveGoods(orderId: String)
        fun getCustomerServiceData()
    }

    interface ITaskView : IBaseView<ITaskPresenter> {
        fun onGetNoviceTaskList(result: BaseResult<List<TaskEntity>>)
        /**
         * Novice and everyday tasks share the List<TaskEntity> type but arrive through separate
         * callbacks.
         */
        fun onGetEverydayTaskList(result: BaseResult<List<TaskEntity>>)
        fun onDoTask(result: BaseResult<Any>)
    }

    interface ITaskPresenter : IBasePresenter<ITaskView> {
        fun getNoviceTaskList()
        fun getEverydayTaskList()
        fun doTask(httpRequest: HttpRequest)
    }

    interface ICommitDrawbackDeliveryInfoView : IBaseView<ICommitDrawbackDeliveryInfoPresenter> {
        fun onCommitDrawbackDeliveryInfo(result: BaseResult<Any>)
    }

    interface ICommitDrawbackDeliveryInfoPresenter : IBasePresenter<ICommitDrawbackDeliveryInfoView> {
        fun commitDrawbackDeliveryInfo(httpRequest: HttpRequest)
    }
}
