/*
 * Declares the Retrofit endpoint contract for the user area: withdrawal, collections, fans and
 * team, profile and phone changes, orders and refunds, footprints, app version, invite codes,
 * customer service, Alipay binding, income details, questions, payment password and balance
 * top-up. Retrofit turns each annotated method into an HTTP request whose relative path resolves
 * against its base URL, and returns an Observable of BaseResult that sends nothing until
 * subscribed. Methods take either single values mapped to one query or form field, or an
 * HttpRequest map whose entries each become a query or form parameter.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.IncomeDetailItem
import com.aldevio.taobaoke.entity.IncomeOverViewEntity
import com.aldevio.taobaoke.entity.IncomeRankData
import com.aldevio.taobaoke.entity.InviteEntity
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.QuestionEntity
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.entity.TopUpBalanceRecordEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.entity.WithdrawalItem
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MineApi {

    @FormUrlEncoded
    @POST("api/user/cashout")
    fun withdrawal(@Field("money") withdrawalMoney: String): Observable<BaseResult<String>>

    @GET("api/user/collect")
    fun unCollectGoods(@Query("id") goodsId: String?): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/goods/collect")
    fun collectGoods(@Field("id") goodsId: String): Observable<BaseResult<BaseGoodsItem>>

    @FormUrlEncoded
    @POST("api/wph/wphGoodsCollect")
    fun collectVipGoods(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<BaseGoodsItem>>

    @GET("api/user/fans")
    fun getFansListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<TeamMemberEntity>>>

    @GET("api/user/teamTop")
    fun getIncomeRankListData(): Observable<BaseResult<IncomeRankData>>

    @GET("api/user/parent")
    fun getMineSuperiorData(): Observable<BaseResult<TeamMemberEntity>>

    @GET("api/user/fansCount")
    fun getFansCount(): Observable<BaseResult<String>>

    @GET("api/user/logout")
    fun logout(): Observable<BaseResult<String>>

    @GET("api/user/delete")
    fun foreverLogout(): Observable<BaseResult<String>>

    @GET("api/user/takeRecord")
    fun getWithdrawalRecordListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<WithdrawalItem>>>

    @GET("api/user/collectgoods")
    fun getCollectGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    @GET("api/user/profile")
    fun getMineInfo(): Observable<BaseResult<UserInfoEntity>>

    @Multipart
    @POST("api/user/upload")
    fun updateAvatar(@Part avatar: MultipartBody.Part): Observable<BaseResult<JsonObject>>

    /**
     * Shares the api/user/profile path with getMineInfo; the POST method and form body separate
     * this rename from the read.
     */
    @FormUrlEncoded
    @POST("api/user/profile")
    fun modifyName(@Field("username") name: String): Observable<BaseResult<String>>

    /**
     * Sends mobile and verification_code together in one form body; checkSmsCodeData posts the
     * same pair to api/user/verifyMobile.
     */
    @FormUrlEncoded
    @POST("api/user/updateMobile")
    fun modifyTel(@Field("mobile") tel: String, @Field("verification_code") smsCode: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/user/verifyMobile")
    fun checkSmsCodeData(@Field("mobile") tel: String, @Field("verification_code") smsCode: String): Observable<BaseResult<String>>

    @GET("api/user/order")
    fun getOrderListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<OrderItem>>>

    @GET("api/order/received")
    fun confirmReceiveGoods(@Query("oid") orderId: String): Observable<BaseResult<Any>>

    @GET("api/order/find")
    fun findOrderByOrderNo(@Query("id") orderNo: String): Observable<BaseResult<OrderItem>>

    @GET("api/user/goodsLog")
    fun getFootprintListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    @GET("api/user/clearTrack")
    fun clearGoodsFootprint(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<String>>

    /**
     * The version goes as an Int query value, e.g. 12 becomes current_version=12 in the URL.
     */
    @GET("api/public/version")
    fun checkAppUpdate(@Query("current_version") currentVersion: Int): Observable<BaseResult<AppVersionEntity>>

    @GET("api/public/inviteUser")
    fun getInviteData(): Observable<BaseResult<InviteEntity>>

    @GET("api/public/newTeach")
    fun getTrainImageUrl(): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/user/getInviter")
    fun getSuperiorData(@Field("invite_code") superiorInviteCode: String): Observable<BaseResult<TeamMemberEntity>>

    @FormUrlEncoded
    @POST("api/user/invite")
    fun bindSuperiorInviteCode(@Field("invite_code") superiorInviteCode: String): Observable<BaseResult<String>>

    @GET("api/user/setInvite")
    fun customInviteCode(@Query("invite_code") customInviteCode: String): Observable<BaseResult<Any>>

    @GET("api/public/serviceQrcode")
    fun getCustomerServiceData(): Observable<BaseResult<CustomerServiceEntity>>

    @GET("api/goods/similar")
    fun getSimilarGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    /**
     * A GET with a query map, so refund details travel in the URL rather than in a body.
     */
    @GET("api/order/refund")
    fun applyDrawbackSelfOperationOrder(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    @GET("api/order/refund_edit")
    fun getDrawbackProcessList(@Query("oid") orderId: String): Observable<BaseResult<DrawbackProcessEntity>>

    /**
     * Same path and parameter as cancelSelfOperationOrder, so for a given orderId both methods
     * send an identical request.
     */
    @GET("api/order/cancellationRefund")
    fun cancelDrawback(@Query("oid") orderId: String): Observable<BaseResult<Any>>

    @GET("api/public/anysisUrl")
    fun getSuperiorDataByQR(@Query("url") qrText: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/user/bindZfb")
    fun bindAliPay(@Field("name") name: String, @Field("alipay_no") aliPayNo: String): Observable<BaseResult<String>>

    /**
     * Uses HTTP DELETE with no parameters; the account to unbind is not named in the request.
     */
    @DELETE("api/user/unbindZfb")
    fun deleteAliPay(): Observable<BaseResult<String>>

    @GET("api/profile/fensDetailed")
    fun getBranchIncomeDetailListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>>

    @GET("api/profile/invitationDetailed")
    fun getInvitedIncomeDetailListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>>

    @GET("api/profile/selfDetailed")
    fun getPersonalIncomeDetailListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>>

    @GET("api/user/profileEarnings")
    fun getIncomeOverViewData(): Observable<BaseResult<IncomeOverViewEntity>>

    @GET("api/user/tbAuth")
    fun aliAuth(): Observable<BaseResult<String>>

    @GET("api/user/cancelTbAuth")
    fun deleteAliAuth(): Observable<BaseResult<String>>

    @GET("api/question/list")
    fun getQuestionData(): Observable<BaseResult<List<QuestionEntity>>>

    @GET("api/order/cancellationRefund")
    fun cancelSelfOperationOrder(@Query("oid") orderId: String): Observable<BaseResult<Any>>

    /**
     * Logistics details go as query parameters on a GET, built entirely from the caller's map.
     */
    @GET("api/order/refund_logistics")
    fun commitDrawbackDeliveryInfo(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    @GET("api/order/list")
    fun getSelfOperationOrderListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>>

    @FormUrlEncoded
    @POST("api/user/setPayPass")
    fun modifyPasswordOfPayment(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<Any>>

    /**
     * Creates the top-up order and returns payment data in one GET; each subscription to the
     * returned Observable sends the request again.
     */
    @GET("api/recharge/add")
    fun topUpBalanceOrderAndPay(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PayCallbackEntity>>

    /**
     * The result is paged through PageWrapperEntity, so any page keys must be in the HttpRequest
     * map.
     */
    @GET("api/recharge/list")
    fun getTopUpBalanceRecordList(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>>

}
