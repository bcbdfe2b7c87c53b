/*
 * Groups the account-screen requests (profile, favourites, fans, income, orders and refunds,
 * payment binding, invite codes, balance top-up and withdrawal) into methods that each forward to
 * one MineApi call. The MineApi instance is built once, on first use, through LifeNetworkApi and
 * is then shared by every method of the same MineModel. Each method returns the Observable from
 * MineApi unchanged, so subscribing, threading and handling BaseResult errors are left to the
 * caller. updateAvatar is the only method that prepares its input: it turns a file path into a
 * multipart part before the call.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.base.IBaseModel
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
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonObject
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no state besides the lazily built mineApi, so separate MineModel instances each make their
 * own LifeNetworkApi.get call.
 */
class MineModel : IBaseModel {

    /**
     * SYNCHRONIZED makes the first access take a lock, so two threads hitting a new MineModel at
     * once still run the initializer only once; later accesses reuse the stored value.
     */
    private val mineApi: MineApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LifeNetworkApi.get(MineApi::class.java)
    }

    /**
     * 获取个人信息
     */
    fun getMineInfo(): Observable<BaseResult<UserInfoEntity>> {
        return mineApi.getMineInfo()
    }

    fun getCustomerService(): Observable<BaseResult<CustomerServiceEntity>> {
        return mineApi.getCustomerServiceData()
    }

    fun getTrainImageUrl(): Observable<BaseResult<String>> {
        return mineApi.getTrainImageUrl()
    }

    fun getIncomeRankListData(): Observable<BaseResult<IncomeRankData>> {
        return mineApi.getIncomeRankListData()
    }

    /**
     * The caller's integer version is sent as given; no comparison against a newer version happens
     * in this class.
     */
    fun checkAppUpdate(currentVersion: Int): Observable<BaseResult<AppVersionEntity>> {
        return mineApi.checkAppUpdate(currentVersion)
    }

    /**
     * 取消收藏
     */
    fun unCollectGoods(goodsId: String?): Observable<BaseResult<String>> {
        // goodsId may be null here, unlike in collectGoods, and it goes to MineApi without a
        // check.
        return mineApi.unCollectGoods(goodsId)
    }

    /**
     * 收藏商品
     */
    fun collectGoods(goodsId: String): Observable<BaseResult<BaseGoodsItem>> {
        return mineApi.collectGoods(goodsId)
    }

    /**
     * Unlike collectGoods, which takes only an id, this method sends a caller-built HttpRequest,
     * so the caller decides which fields identify the goods.
     */
    fun collectVipGoods(httpRequest: HttpRequest): Observable<BaseResult<BaseGoodsItem>> {
        return mineApi.collectVipGoods(httpRequest)
    }

    fun getCollectGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return mineApi.getCollectGoodsListData(httpRequest)
    }

    fun getFansListData(httpRequest: HttpRequest): Observable<BaseResult<List<TeamMemberEntity>>> {
        return mineApi.getFansListData(httpRequest)
    }

    fun getFansCount(): Observable<BaseResult<String>> {
        return mineApi.getFansCount()
    }

    fun getIncomeDetailData(): Observable<BaseResult<IncomeOverViewEntity>> {
        // Returns the overview entity from getIncomeOverViewData even though the method name says
        // Detail; the itemised rows come from the three IncomeDetailListData methods that follow.
        return mineApi.getIncomeOverViewData()
    }

    fun getPersonalIncomeDetailListData(httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>> {
        return mineApi.getPersonalIncomeDetailListData(httpRequest)
    }

    fun getBranchIncomeDetailListData(httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>> {
        return mineApi.getBranchIncomeDetailListData(httpRequest)
    }

    fun getInvitedIncomeDetailListData(httpRequest: HttpRequest): Observable<BaseResult<List<IncomeDetailItem>>> {
        return mineApi.getInvitedIncomeDetailListData(httpRequest)
    }

    /**
     * Returns a PageWrapperEntity rather than a bare List, as getTopUpBalanceRecordList also does;
     * every other list method here returns List directly, so callers must unwrap these two
     * differently.
     */
    fun getSelfOperationOrderListData(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>> {
        return mineApi.getSelfOperationOrderListData(httpRequest)
    }

    /**
     * With the type BaseResult<Any>, callers can rely only on the wrapper and not on a typed
     * payload; the same holds for every other method typed BaseResult<Any>.
     */
    fun confirmReceiveGoods(orderId: String): Observable<BaseResult<Any>> {
        return mineApi.confirmReceiveGoods(orderId)
    }

    fun cancelSelfOperationOrder(orderId: String): Observable<BaseResult<Any>> {
        return mineApi.cancelSelfOperationOrder(orderId)
    }

    fun applyDrawbackSelfOperationOrder(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return mineApi.applyDrawbackSelfOperationOrder(httpRequest)
    }

    fun cancelDrawback(orderId: String): Observable<BaseResult<Any>> {
        return mineApi.cancelDrawback(orderId)
    }

    fun commitDrawbackDeliveryInfo(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return mineApi.commitDrawbackDeliveryInfo(httpRequest)
    }

    fun getDrawbackProcessList(orderId: String): Observable<BaseResult<DrawbackProcessEntity>> {
        return mineApi.getDrawbackProcessList(orderId)
    }

    fun getOrderListData(httpRequest: HttpRequest): Observable<BaseResult<List<OrderItem>>> {
        return mineApi.getOrderListData(httpRequest)
    }

    fun getInviteData(): Observable<BaseResult<InviteEntity>> {
        return mineApi.getInviteData()
    }

    fun updateAvatar(avatarPath: String): Observable<BaseResult<JsonObject>> {
        // Builds a form-data part with the field name "file" and the whole avatarPath as its
        // filename, so the request carries the full path and not only the file's name.
        val imgPart = MultipartBody.Part.createFormData(
            "file",
            avatarPath,
            RequestBody.create("image/jpeg".toMediaTypeOrNull(), File(avatarPath))
        )
        // The part is labelled image/jpeg whatever the file's real format is, and OkHttp reads the
        // File only when the body is written, so a missing path fails when the request is sent,
        // not here.
        return mineApi.updateAvatar(imgPart)
    }

    fun getMineSuperiorData(): Observable<BaseResult<TeamMemberEntity>> {
        return mineApi.getMineSuperiorData()
    }

    fun foreverLogout(): Observable<BaseResult<String>> {
        return mineApi.foreverLogout()
    }

    fun logout(): Observable<BaseResult<String>> {
        return mineApi.logout()
    }

    fun aliAuth(): Observable<BaseResult<String>> {
        return mineApi.aliAuth()
    }

    fun deleteAliAuth(): Observable<BaseResult<String>> {
        return mineApi.deleteAliAuth()
    }

    fun bindAliPay(name: String, aliPayNo: String): Observable<BaseResult<String>> {
        return mineApi.bindAliPay(name, aliPayNo)
    }

    fun deleteAliPay(): Observable<BaseResult<String>> {
        return mineApi.deleteAliPay()
    }

    fun modifyName(name: String): Observable<BaseResult<String>> {
        return mineApi.modifyName(name)
    }

    /**
     * Looks up a member by invite code and returns a TeamMemberEntity, whereas getSuperiorDataByQR
     * takes raw scanned text and returns only a String payload.
     */
    fun getSuperiorData(superiorInviteCode: String): Observable<BaseResult<TeamMemberEntity>> {
        return mineApi.getSuperiorData(superiorInviteCode)
    }

    fun getSuperiorDataByQR(qrText: String): Observable<BaseResult<String>> {
        return mineApi.getSuperiorDataByQR(qrText)
    }

    fun bindSuperiorInviteCode(superiorInviteCode: String): Observable<BaseResult<String>> {
        return mineApi.bindSuperiorInviteCode(superiorInviteCode)
    }

    /**
     * Both this method and modifyTel take the phone number together with the code; nothing here
     * links the two calls, so any order between them is up to the caller.
     */
    fun checkSmsCodeData(tel: String, smsCode: String): Observable<BaseResult<String>> {
        return mineApi.checkSmsCodeData(tel, smsCode)
    }

    fun modifyTel(tel: String, smsCode: String): Observable<BaseResult<String>> {
        return mineApi.modifyTel(tel, smsCode)
    }

    fun getQuestionData(): Observable<BaseResult<List<QuestionEntity>>> {
        return mineApi.getQuestionData()
    }

    fun getFootprintListData(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return mineApi.getFootprintListData(httpRequest)
    }

    fun clearGoodsFootprint(httpRequest: HttpRequest): Observable<BaseResult<String>> {
        return mineApi.clearGoodsFootprint(httpRequest)
    }

    fun getSimilarGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return mineApi.getSimilarGoodsListData(httpRequest)
    }

    /**
     * The amount travels as a String, with no parsing, rounding or range check in this class.
     */
    fun withdrawal(withdrawalMoney: String): Observable<BaseResult<String>> {
        return mineApi.withdrawal(withdrawalMoney)
    }

    fun getWithdrawalRecordListData(httpRequest: HttpRequest): Observable<BaseResult<List<WithdrawalItem>>> {
        return mineApi.getWithdrawalRecordListData(httpRequest)
    }

    fun findOrderByOrderNo(orderNo: String): Observable<BaseResult<OrderItem>> {
        return mineApi.findOrderByOrderNo(orderNo)
    }

    /**
     * 自定义推广码
     */
    fun customInviteCode(customInviteCode: String): Observable<BaseResult<Any>> {
        return mineApi.customInviteCode(customInviteCode)
    }

    fun topUpBalanceOrderAndPay(httpRequest: HttpRequest): Observable<BaseResult<PayCallbackEntity>> {
        return mineApi.topUpBalanceOrderAndPay(httpRequest)
    }

    fun getTopUpBalanceRecordList(httpRequest: HttpRequest): Observable<BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>> {
        return mineApi.getTopUpBalanceRecordList(httpRequest)
    }

    /**
     * The password values arrive inside the caller-built HttpRequest; this method neither reads
     * nor alters them.
     */
    fun modifyPasswordOfPayment(httpRequest: HttpRequest): Observable<BaseResult<Any>> {
        return mineApi.modifyPasswordOfPayment(httpRequest)
    }
}
