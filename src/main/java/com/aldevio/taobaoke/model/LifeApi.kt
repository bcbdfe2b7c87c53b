/*
 * Declares the server endpoints behind the life and rewards screens. These cover cities, novice
 * and daily tasks with their rewards, sign-in and coin doubling, coin-to-cash exchange, and the
 * rotate-wheel game. They also cover points-exchange goods, placing and paying orders, order
 * detail, bills, shipping addresses, refund logistics and delivery tracking. Every call returns an
 * RxJava Observable of BaseResult. Calls that only report success or failure use BaseResult<Any>,
 * so callers read just the code and message. Paged lists come wrapped in PageWrapperEntity, and
 * sign-in and exchange-rule lists come back as MutableList.
 */
package com.aldevio.taobaoke.model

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
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface LifeApi {
    /**
     * 获取城市列表数据
     */
    @GET("api/area")
    fun getCityListData(): Observable<BaseResult<List<CityItem>>>

    /**
     * 获取新手任务列表数据
     */
    @GET("api/user/newtaskinfo")
    fun getNoviceTaskList(): Observable<BaseResult<List<TaskEntity>>>

    /**
     * 获取每日任务列表数据
     */
    @GET("api/user/everydayInfo")
    fun getEverydayTakList():Observable<BaseResult<List<TaskEntity>>>

    /**
     * 获取新手任务奖励
     */
    @GET("api/user/newtask")
    fun doNoviceTask(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**
     * 获取每日奖励
     */
    @GET("api/user/everyday")
    fun doEverydayTask(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**
     * 签到
     */
    @GET("api/user/signin")
    fun clockIn(): Observable<BaseResult<Any>>

    /**
     * 领取金币双倍
     */
    @GET("api/coinDouble")
    fun clockInCoinDouble(): Observable<BaseResult<Any>>

    /**
     * 获取签到列表数据
     */
    @GET("api/user/signInList")
    fun getClockInListData(): Observable<BaseResult<MutableList<ClockInEntity>>>

    /**
     * 获取金币兑换现金规则
     */
    @GET("api/profile/exchangelist")
    fun getCoinExchangeCashRules(): Observable<BaseResult<MutableList<CoinExchangeCashRuleEntity>>>

    /**
     * 金币兑换现金
     */
    @GET("api/profile/exchange")
    fun coinExchangeCash(@Query("coin") coin: Int): Observable<BaseResult<Any>>

    /**
     * 获取转盘游戏数据
     */
    @GET("api/privilege/turntable/list")
    fun getRotateWheelData():Observable<BaseResult<RotateWheelData>>

    /**
     * 开始转盘转动
     */
    @GET("api/privilege/turntable")
    fun startRotateWheelGame():Observable<BaseResult<RotateWheelGameEntity>>

    /**
     * 获取积分兑换商品列表数据
     */
    @GET("api/selfgoods/list")
    fun getExchangeGoodsList(@QueryMap httpRequest: HttpRequest):Observable<BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>>

    /**
     * 获得兑换商品详情数据
     */
    @GET("api/selfgoods/edit")
    fun getExchangeGoodsDetail(@Query("gid")goodsId:String):Observable<BaseResult<ExchangeGoodsDetailEntity>>

    /**
     * 下单
     */
    @FormUrlEncoded
    @POST("api/order/add")
    fun order(@FieldMap httpRequest: HttpRequest):Observable<BaseResult<OrderCallbackEntity>>

    /**
     * 支付
     */
    @FormUrlEncoded
    @POST("api/order/pay")
    fun pay(@FieldMap httpRequest: HttpRequest):Observable<BaseResult<PayCallbackEntity>>

    /**
     * 获取订单详情数据
     */
    @GET("api/order/edit")
    fun getOrderDetailData(@Query("parent_order")parentOrderNo:String):Observable<BaseResult<OrderDetailEntity>>

    /**
     * 获取账单数据
     */
    @GET("api/user/bill")
    fun getBillList(@Query("date")date:String):Observable<BaseResult<List<BillEntity>>>

    /**
     * 获得收货地址列表数据
     */
    @GET("api/user/destination/")
    fun getShippingAddressList(@QueryMap httpRequest: HttpRequest):Observable<BaseResult<PageWrapperEntity<ShippingAddressEntity>>>

    /**
     * 添加或修改收货地址
     */
    @FormUrlEncoded
    @POST("api/user/destination/add")
    fun addOrModifyShippingAddress(@FieldMap httpRequest: HttpRequest):Observable<BaseResult<Any>>

    /**
     * 删除收货地址
     */
    @GET("api/user/destination/del")
    fun deleteShippingAddress(@Query("id")addressId:String):Observable<BaseResult<Any>>

    /**
     * 提交退款物流信息
     */
    @GET("api/order/refund_logistics")
    fun commitDrawbackDeliveryInfo(@QueryMap httpRequest: HttpRequest):Observable<BaseResult<Any>>

    /**
     * 获取物流信息数据
     */
    @GET("api/order/getLogistics")
    fun getDeliveryInfoData(@Query("oid")orderId:String):Observable<BaseResult<DeliveryInfoEntity>>
}
