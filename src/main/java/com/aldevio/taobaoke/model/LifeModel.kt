/*
 * Exposes clock-in, rotating wheel, coin-to-cash exchange, novice and everyday tasks, city list,
 * payment, shipping address, exchange goods, order, bill and delivery or refund-logistics server
 * calls as RxJava Observables. Every public method passes its arguments unchanged to the
 * same-named method of one lazily created LifeApi instance and returns that Observable as is,
 * without subscribing, scheduling or mapping it. Threading, error handling and unwrapping of
 * BaseResult are therefore left to the caller. The model keeps no state besides that shared API
 * instance.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.entity.BillEntity
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.entity.ClockInEntity
import com.aldevio.taobaoke.entity.CoinExchangeCashRuleEntity
import com.aldevio.taobaoke.entity.DeliveryInfoEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.OrderCallbackEntity
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.RotateWheelData
import com.aldevio.taobaoke.entity.RotateWheelGameEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.entity.TaskEntity
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable

class LifeModel : IBaseModel {

    /**
     * Built on first use by any method and then reused; SYNCHRONIZED makes threads racing on that
     * first use wait on one lock, so LifeNetworkApi.get runs once per LifeModel instance.
     */
    private val lifeApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LifeNetworkApi.get(LifeApi::class.java) }

    fun getClockInListData(): Observable<BaseResult<MutableList<ClockInEntity>>> {
        return lifeApi.getClockInListData()
    }

    fun clockIn(): Observable<BaseResult<Any>> {
        return lifeApi.clockIn()
    }

    fun getRotateWheelData(): Observable<BaseResult<RotateWheelData>> {
        return lifeApi.getRotateWheelData()
    }

    fun startRotateWheelGame(): Observable<BaseResult<RotateWheelGameEntity>> {
        return lifeApi.startRotateWheelGame()
    }

    fun getCoinExchangeCashRules(): Observable<BaseResult<MutableList<CoinExchangeCashRuleEntity>>> {
        return lifeApi.getCoinExchangeCashRules()
    }

    /**
     * The coin amount is forwarded as given, with no range or sign check in this layer.
     */
    fun coinExchangeCash(coin: Int): Observable<BaseResult<Any>> {
        return lifeApi.coinExchangeCash(coin)
    }

    /**
     * The HttpRequest goes through exactly as the caller built it, so its keys must already be the
     * ones LifeApi.doNoviceTask expects; doEverydayTask below works the same way.
     */
    fun doNoviceTask(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return lifeApi.doNoviceTask(httpRequest)
    }

    fun doEverydayTask(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return lifeApi.doEverydayTask(httpRequest)
    }

    fun getNoviceTaskList(): Observable<BaseResult<List<TaskEntity>>> {
        return lifeApi.getNoviceTaskList()
    }

    fun getEverydayTakList(): Observable<BaseResult<List<TaskEntity>>> {
        return lifeApi.getEverydayTakList()
    }

    fun clockInCoinDouble(): Observable<BaseResult<Any>> {
        return lifeApi.clockInCoinDouble()
    }

    fun getCityListData(): Observable<BaseResult<List<CityItem>>> {
        return lifeApi.getCityListData()
    }

    /**
     * Nothing here caches or deduplicates: calling pay twice asks lifeApi for two separate
     * Observables.
     */
    fun pay(httpRequest: HttpRequest): Observable<BaseResult<PayCallbackEntity>> {
        return lifeApi.pay(httpRequest)
    }

    /**
     * The HttpRequest is the only input, so any page number or size for this paged result must be
     * placed in it by the caller.
     */
    fun getShippingAddressList(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<ShippingAddressEntity>>> {
        return lifeApi.getShippingAddressList(httpRequest)
    }

    fun addOrModifyShippingAddress(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return lifeApi.addOrModifyShippingAddress(httpRequest)
    }

    fun deleteShippingAddress(addressId: String): Observable<BaseResult<Any>> {
        return lifeApi.deleteShippingAddress(addressId)
    }

    fun getExchangeGoodsList(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>> {
        return lifeApi.getExchangeGoodsList(httpRequest)
    }

    fun getExchangeGoodsDetail(goodsId: String): Observable<BaseResult<ExchangeGoodsDetailEntity>> {
        return lifeApi.getExchangeGoodsDetail(goodsId)
    }

    fun order(httpRequest: HttpRequest): Observable<BaseResult<OrderCallbackEntity>> {
        return lifeApi.order(httpRequest)
    }

    /**
     * The date string is forwarded unparsed, so its format is whatever the caller supplies.
     */
    fun getBillList(date: String): Observable<BaseResult<List<BillEntity>>> {
        return lifeApi.getBillList(date)
    }

    fun getDeliveryInfoData(orderId: String): Observable<BaseResult<DeliveryInfoEntity>> {
        return lifeApi.getDeliveryInfoData(orderId)
    }

    /**
     * Takes a parentOrderNo, while getDeliveryInfoData takes an orderId, so callers must pass the
     * matching identifier to each.
     */
    fun getOrderDetailData(parentOrderNo: String): Observable<BaseResult<OrderDetailEntity>> {
        return lifeApi.getOrderDetailData(parentOrderNo)
    }

    fun commitDrawbackDeliveryInfo(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return lifeApi.commitDrawbackDeliveryInfo(httpRequest)
    }
}
