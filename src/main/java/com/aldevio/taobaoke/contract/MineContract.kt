/*
 * Declares the presenter and view interface pairs for settings, profile and phone changes,
 * payment-account and superior binding, orders, refunds, income, fans, favourites, withdrawals and
 * top-ups. Each presenter names its view as the IBasePresenter type argument, and each view names
 * its presenter through IBaseView. Every presenter request except getCacheSize returns nothing.
 * For each reply, the view declares a callback whose name is "on" plus the request name and which
 * takes a BaseResult of the response type.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.AppVersionEntity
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
import com.aldevio.taobaoke.entity.TeamMemberData
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.entity.TopUpBalanceRecordEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.entity.WithdrawalItem
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import com.google.gson.JsonObject

/**
 * Serves only as a namespace: it has no members of its own, and each nested pair refers only to
 * its own presenter and view.
 */
interface MineContract {

    interface ISettingPresenter : IBasePresenter<ISettingView> {
        /**
         * Returns its String directly. Every other request in this contract returns nothing and is
         * answered through a view callback.
         */
        fun getCacheSize(): String

        fun clearCache()

        fun logout()

        fun deleteAliPay()

        /**
         * Takes the path of an already cropped image file. The reply in onUpdateAvatar is a raw
         * JsonObject, so fields are read by name rather than from an entity.
         */
        fun updateAvatar(croppedPath: String)

        fun refreshCache()

        /**
         * The withdrawal, phone-verification and mine presenters also declare getMineInfo, and
         * each is answered with the same UserInfoEntity callback shape.
         */
        fun getMineInfo()

        fun deleteAliAuth()

        /**
         * Replies with the same TeamMemberEntity type that IBindSuperiorView gets from an
         * invite-code lookup, so one model serves both screens.
         */
        fun getMineSuperiorData()

        fun aliAuth()

        fun foreverLogout()

    }

    /**
     * Holds one callback for each ISettingPresenter request other than getCacheSize. Most carry
     * only a String, while the profile, avatar and superior replies carry UserInfoEntity,
     * JsonObject and TeamMemberEntity.
     */
    interface ISettingView : IBaseView<ISettingPresenter> {
        fun onClearCache(result: BaseResult<String>)

        fun onLogout(result: BaseResult<String>)

        fun onDeleteAliPay(result: BaseResult<String>)

        fun onUpdateAvatar(result: BaseResult<JsonObject>)

        fun onRefreshCache(result: BaseResult<String>)

        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)

        fun onDeleteAliAuth(result: BaseResult<String>)

        fun onGetMineSuperiorData(result: BaseResult<TeamMemberEntity>)

        fun onAliAuth(result: BaseResult<String>)

        fun onForeverLogout(result: BaseResult<String>)
    }

    interface IModifyNamePresenter : IBasePresenter<IModifyNameView> {
        fun modifyName(name: String)
    }

    interface IModifyNameView : IBaseView<IModifyNamePresenter> {
        fun onModifyName(result: BaseResult<String>)
    }

    interface IBindAliPayPresenter : IBasePresenter<IBindAliPayView> {
        fun bindAliPay(name: String, aliPayNo: String)
    }

    /**
     * Only onBindAliPay has to be implemented; showLoading already has a body and can be left out.
     */
    interface IBindAliPayView : IBaseView<IBindAliPayPresenter> {
        fun onBindAliPay(result: BaseResult<String>)

        /**
         * 绑定请求开始时调用，默认不显示
         */
        fun showLoading() {}
    }

    interface IModifyTelPresenter : IBasePresenter<IModifyTelView> {
        /**
         * Takes the same tel and smsCode pair as checkSmsCode, so a flow can check the code first
         * and then resubmit those values.
         */
        fun modifyTel(tel: String, smsCode: String)

        fun getSmsCodeData(tel: String)

        fun checkSmsCode(tel: String, smsCode: String)
    }

    interface IModifyTelView : IBaseView<IModifyTelPresenter> {
        fun onModifyTel(result: BaseResult<String>)

        fun onGetSmsCodeData(result: BaseResult<String>)

        /**
         * Answers checkSmsCode, even though its name says CheckSmsCodeData.
         */
        fun onCheckSmsCodeData(result: BaseResult<String>)
    }

    /**
     * A superior can be looked up by typed invite code or by QR text, but binding takes the invite
     * code only.
     */
    interface IBindSuperiorPresenter : IBasePresenter<IBindSuperiorView> {
        fun getSuperiorData(superiorInviteCode: String)

        fun bindSuperiorInviteCode(superiorInviteCode: String)

        fun getSuperiorDataByQr(qrString: String)
    }

    interface IBindSuperiorView : IBaseView<IBindSuperiorPresenter> {
        fun onGetSuperiorData(result: BaseResult<TeamMemberEntity>)

        fun onBindSuperiorInviteCode(result: BaseResult<String>)

        /**
         * The QR lookup answers with a plain String, not the TeamMemberEntity returned for an
         * invite-code lookup.
         */
        fun onGetSuperiorDataByQr(result: BaseResult<String>)
    }

    interface IQuestionPresenter : IBasePresenter<IQuestionView> {
        fun getQuestionData()
    }

    interface IQuestionView : IBaseView<IQuestionPresenter> {
        fun onGetQuestionData(result: BaseResult<List<QuestionEntity>>)
    }

    interface IFootprintPresenter : IBasePresenter<IFootprintView> {
        /**
         * The caller builds the HttpRequest, so the request parameters are chosen outside the
         * presenter. The same holds for every method here that takes an HttpRequest.
         */
        fun getFootprintListData(httpRequest: HttpRequest)

        fun clearGoodsFootprint(httpRequest: HttpRequest)
    }

    interface IFootprintView : IBaseView<IFootprintPresenter> {
        fun onGetFootprintListData(result: BaseResult<List<GoodsItem>>)

        fun onClearGoodsFootprint(result: BaseResult<String>)
    }

    /**
     * Four source-specific lookups share the single onGetSimilarGoodsListData callback, so a reply
     * carries no sign of which lookup produced it.
     */
    interface ISimilarPresenter : IBasePresenter<ISimilarView> {
        fun getSimilarGoodsListData(httpRequest: HttpRequest)

        fun getJdSimilarGoodsListData(httpRequest: HttpRequest)

        fun getPddSimilarGoodsListData(httpRequest: HttpRequest)

        fun getVipSimilarGoodsListData(httpRequest: HttpRequest)
    }

    interface ISimilarView : IBaseView<ISimilarPresenter> {
        fun onGetSimilarGoodsListData(result: BaseResult<List<GoodsItem>>)
    }

    interface IWithdrawalPresenter : IBasePresenter<IWithdrawalView> {
        /**
         * The amount travels as text, so no numeric conversion happens at this interface.
         */
        fun withdrawal(money: String)

        fun getMineInfo()

        /**
         * The invite presenter and the login and no-network contracts also declare doTask. Its
         * reply is typed only as Any.
         */
        fun doTask(httpRequest: HttpRequest)

    }

    interface IWithdrawalView : IBaseView<IWithdrawalPresenter> {
        fun onWithdrawal(result: BaseResult<String>)

        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)

        fun onDoTask(result: BaseResult<Any>)

    }

    interface IWithdrawalRecordPresenter : IBasePresenter<IWithdrawalRecordView> {
        fun getWithdrawalRecordListData(httpRequest: HttpRequest)
    }

    interface IWithdrawalRecordView : IBaseView<IWithdrawalRecordPresenter> {
        fun onGetWithdrawalRecordListData(result: BaseResult<List<WithdrawalItem>>)
    }

    interface IOrderSearchPresenter : IBasePresenter<IOrderSearchView> {
        /**
         * Answers with a single OrderItem in onFindOrderByOrderNo, whereas IRebateOrderView
         * receives a List of OrderItem.
         */
        fun findOrderByOrderNo(orderNo: String)
    }

    interface IOrderSearchView : IBaseView<IOrderSearchPresenter> {
        fun onFindOrderByOrderNo(result: BaseResult<OrderItem>)
    }

    interface IModifyTelOtherVerifyPresenter : IBasePresenter<IModifyTelOtherVerifyView> {
        fun getMineInfo()

    }

    interface IModifyTelOtherVerifyView : IBaseView<IModifyTelOtherVerifyPresenter> {
        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)

    }

    interface ICustomInviteCodePresenter : IBasePresenter<ICustomInviteCodeView> {
        fun customInviteCode(customInviteCode: String)
    }

    interface ICustomInviteCodeView : IBaseView<ICustomInviteCodePresenter> {
        /**
         * The reply payload is typed only as Any.
         */
        fun onCustomInviteCode(result: BaseResult<Any>)
    }

    interface IRebateOrderPresenter : IBasePresenter<IRebateOrderView> {
        fun getOrderListData(httpRequest: HttpRequest)
    }

    interface IRebateOrderView : IBaseView<IRebateOrderPresenter> {
        fun onGetOrderListData(result: BaseResult<List<OrderItem>>)
    }

    /**
     * Listing takes a caller-built HttpRequest. Cancelling, confirming receipt and cancelling a
     * refund each take just the order id and answer with BaseResult of Any.
     */
    interface ISelfOperationOrderPresenter : IBasePresenter<ISelfOperationOrderView> {
        fun getSelfOperationOrderListData(httpRequest: HttpRequest)

        fun cancelSelfOperationOrder(orderId: String)

        fun confirmReceiveGoods(orderId: String)

        fun cancelDrawback(orderId: String)
    }

    interface ISelfOperationOrderView : IBaseView<ISelfOperationOrderPresenter> {
        /**
         * Answers getSelfOperationOrderListData. The orders come inside a PageWrapperEntity rather
         * than the plain List used by IRebateOrderView.
         */
        fun onGetOrderListData(result: BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>)

        fun onCancelSelfOperationOrder(result: BaseResult<Any>)

        fun onConfirmReceiveGoods(result: BaseResult<Any>)

        fun onCancelDrawback(result: BaseResult<Any>)

    }

    interface IIncomeDetailFragPresenter : IBasePresenter<IIncomeDetailFragView> {
        fun getIncomeDetailListData(httpRequest: HttpRequest)
    }

    interface IIncomeDetailFragView : IBaseView<IIncomeDetailFragPresenter> {
        fun onGetIncomeDetailListData(result: BaseResult<List<IncomeDetailItem>>)
    }

    interface IIncomeOverViewPresenter : IBasePresenter<IIncomeOverViewView> {
        fun getIncomeOverViewData()
    }

    interface IIncomeOverViewView : IBaseView<IIncomeOverViewPresenter> {
        fun onGetIncomeOverViewData(result: BaseResult<IncomeOverViewEntity>)
    }

    interface IFansPresenter : IBasePresenter<IFansView> {
        fun getFansData(httpRequest: HttpRequest)
    }

    interface IFansView : IBaseView<IFansPresenter> {
        /**
         * Receives TeamMemberData, a different type from the TeamMemberEntity used for superior
         * lookups.
         */
        fun onGetFansData(result: BaseResult<TeamMemberData>)
    }

    interface ICollectPresenter : IBasePresenter<ICollectView> {
        fun getCollectGoodsListData(httpRequest: HttpRequest)

        /**
         * goodsId is nullable here, unlike in the Pdd and Vip detail contracts, so callers may
         * pass null.
         */
        fun unCollectGoods(goodsId: String?)
    }

    interface ICollectView : IBaseView<ICollectPresenter> {
        fun onGetCollectGoodsListData(result: BaseResult<List<GoodsItem>>)

        fun onUnCollectGoods(result: BaseResult<String>)
    }

    interface IInvitePresenter : IBasePresenter<IInviteView> {
        fun getInviteData()

        fun doTask(httpRequest: HttpRequest)

    }

    interface IInviteView : IBaseView<IInvitePresenter> {
        fun onGetInviteData(result: BaseResult<InviteEntity>)
    }

    interface IAboutPresenter : IBasePresenter<IAboutView> {
        /**
         * The installed version goes out as an Int, and the reply is an AppVersionEntity.
         */
        fun checkAppUpdate(currentVersion: Int)
    }

    interface IAboutView : IBaseView<IAboutPresenter> {
        fun onCheckAppUpdate(result: BaseResult<AppVersionEntity>)
    }

    interface IIncomeRankPresenter : IBasePresenter<IIncomeRankView> {
        fun getIncomeRankListData()
    }

    interface IIncomeRankView : IBaseView<IIncomeRankPresenter> {
        fun onGetIncomeRankListData(result: BaseResult<IncomeRankData>)
    }

    interface ITrainPresenter : IBasePresenter<ITrainView> {
        fun getTrainImageUrl()
    }

    interface ITrainView : IBaseView<ITrainPresenter> {
        fun onGetTrainImageUrl(result: BaseResult<String>)
    }

    /**
     * Loads user info with the same UserInfoEntity reply as the settings screen. Customer-service
     * data uses the CustomerServiceEntity that the Vip page also uses.
     */
    interface IMinePresenter : IBasePresenter<IMineView> {

        fun getMineInfo()

        fun getCustomerServiceData()

    }

    interface IMineView : IBaseView<IMinePresenter> {
        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)

        fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>)

    }

    interface ITopUpBalancePresenter : IBasePresenter<ITopUpBalanceView> {
        fun topUpBalanceOrderAndPay(httpRequest: HttpRequest)
    }

    interface ITopUpBalanceView : IBaseView<ITopUpBalancePresenter> {
        fun onTopUpBalanceOrderAndPay(result: BaseResult<PayCallbackEntity>)
    }

    interface ITopUpBalanceRecordPresenter : IBasePresenter<ITopUpBalanceRecordView> {
        /**
         * As with the self-operation order list, the records arrive inside PageWrapperEntity.
         */
        fun getTopUpBalanceRecordList(httpRequest: HttpRequest)
    }

    interface ITopUpBalanceRecordView : IBaseView<ITopUpBalanceRecordPresenter> {
        fun onGetTopUpBalanceRecordList(result: BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>)
    }

    interface IDrawbackProcessPresenter : IBasePresenter<IDrawbackProcessView> {
        /**
         * Keyed by order id only; the reply is one DrawbackProcessEntity, not a list type.
         */
        fun getDrawbackProcessList(orderId: String)
    }

    interface IDrawbackProcessView : IBaseView<IDrawbackProcessPresenter> {
        fun onGetDrawbackProcessList(result: BaseResult<DrawbackProcessEntity>)
    }

    interface IApplyDrawbackReasonPresenter : IBasePresenter<IApplyDrawbackReasonView> {
        /**
         * Both this refund application and modifyPasswordOfPayment take a caller-built HttpRequest
         * and answer with BaseResult of Any.
         */
        fun applyDrawback(httpRequest: HttpRequest)
    }

    interface IApplyDrawbackReasonView : IBaseView<IApplyDrawbackReasonPresenter> {
        fun onApplyDrawback(result: BaseResult<Any>)
    }

    interface IModifyPasswordOfPaymentPresenter : IBasePresenter<IModifyPasswordOfPaymentView> {
        fun modifyPasswordOfPayment(httpRequest: HttpRequest)
    }

    interface IModifyPasswordOfPaymentView : IBaseView<IModifyPasswordOfPaymentPresenter> {
        fun onModifyPasswordOfPayment(result: BaseResult<Any>)
    }
}
