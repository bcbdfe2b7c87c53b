/*
 * Declares the paired view and presenter interfaces for the index, message, goods, search, share
 * and takeout screens. Each pair is typed against the other through IBaseView<P> and
 * IBasePresenter<V>, so a view is bound to one presenter interface and that presenter to the same
 * view. Control runs one way and then back: a view calls a presenter request, and the presenter
 * mostly reports through the view's matching on-prefixed method, with the response wrapped in a
 * result type. No state or logic lives here, only signatures and two callbacks with empty default
 * bodies.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.ElemeInfo
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.entity.IndexData
import com.aldevio.taobaoke.entity.IndexEntity
import com.aldevio.taobaoke.entity.MessageGeneralViewEntity
import com.aldevio.taobaoke.entity.MessageItem
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.SearchKeywordEntity
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.entity.SecKillGoodsItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.entity.TimeData
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.raltevex.network.entity.BaseResult

/**
 * Has no members of its own; it only groups the nested interfaces under one name.
 */
interface IndexContract {

    interface IIndexView : IBaseView<IIndexPresenter> {
        /**
         * Typed as SuperBaseResult rather than the BaseResult that every other callback in these
         * contracts takes, so its handling cannot simply reuse a BaseResult handler's signature.
         */
        fun onGetIndexData(result: SuperBaseResult<IndexData>)
        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)
        fun onAliAuth(result: BaseResult<String>)
        fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>)
        fun onBuyInviteCode(result: BaseResult<PayCallbackEntity>)
        /**
         * The empty default body means a view that ignores update checks need not override it, and
         * a presenter calling it on such a view produces no effect.
         */
        fun onCheckAppUpdate(result: BaseResult<AppVersionEntity>) {}
    }

    interface IIndexPresenter : IBasePresenter<IIndexView> {
        /**
         * isRefresh defaults to false, so getIndexData() with no argument means isRefresh = false;
         * in Kotlin an override inherits this default and may not declare its own.
         */
        fun getIndexData(isRefresh: Boolean = false)
        fun getMineInfo()
        fun aliAuth()
        fun getCustomerServiceData()
        fun buyInviteCode(httpRequest: HttpRequest)
        /**
         * The version is passed as an Int, and the answer returns through onCheckAppUpdate, which
         * a view may leave as its empty default.
         */
        fun checkAppUpdate(currentVersion: Int)
        fun doTask(httpRequest: HttpRequest)
    }

    interface IAliView : IBaseView<IAliPresenter> {
        /**
         * Also has an empty default body, so an IAliView implementation compiles without
         * overriding it.
         */
        fun onGetIndexCategoryData(result: BaseResult<List<CategoryItem>>) {}
    }

    interface IAliPresenter : IBasePresenter<IAliView> {
        fun getIndexCategoryData()
    }

    interface IMessageView : IBaseView<IMessagePresenter> {
        fun onGetMessageGeneralViewData(result: BaseResult<MessageGeneralViewEntity>)
    }

    interface IMessagePresenter : IBasePresenter<IMessageView> {
        fun getMessageGeneralViewData()
    }

    interface IMessageListView : IBaseView<IMessageListPresenter> {
        fun onGetMessageListData(result: BaseResult<List<MessageItem>>)
        fun onLookMessage(result: BaseResult<String>)
    }

    /**
     * Listing takes a caller-built HttpRequest, while lookMessage takes plain id and type strings,
     * so only the list query carries the caller's own request parameters.
     */
    interface IMessageListPresenter : IBasePresenter<IMessageListView> {
        fun getMessageListData(httpRequest: HttpRequest)
        fun lookMessage(messageId: String, type: String)
    }

    /**
     * Repeats the onGetMineInfo and onAliAuth signatures of IIndexView and IGoodsDetailView, but
     * as a separate interface, so each view implements its own copy.
     */
    interface ICareFullyChosenView : IBaseView<ICareFullyChosenPresenter> {
        fun onGetCareFullyChosenData(result: BaseResult<IndexEntity>)
        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)
        fun onAliAuth(result: BaseResult<String>)
    }

    interface ICareFullyChosenPresenter : IBasePresenter<ICareFullyChosenView> {
        fun getCareFullyChosenData()
        fun getMineInfo()
        fun aliAuth()
    }

    interface ICarefullyChosenBottomView : IBaseView<ICarefullyChosenBottomPresenter> {
        fun onGetCarefullyChosenBottomData(result: BaseResult<List<BaseGoodsItem>>)
    }

    /**
     * The interface spells the name CarefullyChosenBottom, while its method uses
     * getCareFullyChosenBottomData; an override must match each spelling exactly, or Kotlin
     * reports that it overrides nothing.
     */
    interface ICarefullyChosenBottomPresenter : IBasePresenter<ICarefullyChosenBottomView> {
        fun getCareFullyChosenBottomData(httpRequest: HttpRequest)
    }

    interface ICategoryView : IBaseView<ICategoryPresenter> {
        fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>)
    }

    interface ICategoryPresenter : IBasePresenter<ICategoryView> {
        fun getCategoryGoodsListData(httpRequest: HttpRequest)
    }

    interface ISecKillView : IBaseView<ISecKillPresenter> {
        fun onGetTimeList(result: BaseResult<TimeData>)
    }

    interface ISecKillPresenter : IBasePresenter<ISecKillView> {
        fun getTimeList()
    }

    interface ISecKillFragView : IBaseView<ISecKillFragPresenter> {
        fun onGetTimeGoodsList(result: BaseResult<List<SecKillGoodsItem>>)
    }

    interface ISecKillFragPresenter : IBasePresenter<ISecKillFragView> {
        fun getTimeGoodsList(httpRequest: HttpRequest)
    }

    interface IModuleGoodsView : IBaseView<IModuleGoodsPresenter> {
        /**
         * Has the same callback signature as ICategoryView but is a distinct type, so one class
         * must implement both interfaces to serve both presenters.
         */
        fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>)
    }

    interface IModuleGoodsPresenter : IBasePresenter<IModuleGoodsView> {
        fun getCategoryGoodsListData(httpRequest: HttpRequest)
    }

    interface IGoodsDetailView : IBaseView<IGoodsDetailPresenter> {
        fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>)
        /**
         * Collecting answers with a BaseGoodsItem, while uncollecting answers only with a String,
         * so the view receives an item to add but no item to remove.
         */
        fun onCollectGoods(result: BaseResult<BaseGoodsItem>)
        fun onUnCollectGoods(result: BaseResult<String>)
        fun onGetMineInfo(result: BaseResult<UserInfoEntity>)
        fun onAliAuth(result: BaseResult<String>)
    }

    interface IGoodsDetailPresenter : IBasePresenter<IGoodsDetailView> {
        fun getGoodsDetailData(goodsId: String)
        fun collectGoods(goodsId: String)
        fun unCollectGoods(goodsId: String)
        fun getMineInfo()
        fun aliAuth()
    }

    interface ISearchRecordView : IBaseView<ISearchRecordPresenter> {
        /**
         * Insert, clear and list queries all deliver the same List<SearchRecordKeywordEntity>
         * type, so a view can render all three results through one path.
         */
        fun onInsertSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>)
        fun onClearSearchRecord(result: BaseResult<List<SearchRecordKeywordEntity>>)
        fun onGetSearchRecordKeywordListData(result: BaseResult<List<SearchRecordKeywordEntity>>)
        fun onGetHotSearchKeywordListData(result: BaseResult<List<SearchKeywordEntity>>)
        fun onGetInputRelativeListData(result: BaseResult<List<String>>)
    }

    interface ISearchRecordPresenter : IBasePresenter<ISearchRecordView> {
        fun insertSearchRecord(searchRecordKeywordEntity: SearchRecordKeywordEntity)
        fun clearSearchRecord()
        fun getSearchRecordKeywordListData()
        fun getHotSearchKeywordListData()
        /**
         * Each keyword yields a plain List<String> through onGetInputRelativeListData.
         */
        fun getInputRelativeListData(keyword: String)
    }

    interface ISearchView : IBaseView<ISearchPresenter> {
        fun onGetSearchGoodsListData(result: BaseResult<List<GoodsItem>>)
    }

    interface ISearchPresenter : IBasePresenter<ISearchView> {
        /**
         * searchType is a type nested in the companion of SearchRecordActivity, so this contract
         * compiles only together with that activity class.
         */
        fun getSearchGoodsListData(
            searchType: SearchRecordActivity.Companion.SearchType,
            httpRequest: HttpRequest
            )
    }

    interface IGoodsShareView : IBaseView<IGoodsSharePresenter> {
        fun onGetGoodsShareInfoData(result: BaseResult<GoodsShareInfoEntity>)
        fun onShareGoodsCount(result: BaseResult<String>)
    }

    interface IGoodsSharePresenter : IBasePresenter<IGoodsShareView> {
        /**
         * GoodsShareType is nested in GoodsShareActivity, which ties this presenter's signature to
         * that activity.
         */
        fun getGoodsInfoData(goodsSharedType: GoodsShareActivity.GoodsShareType, tklOrGoodsId: String)
        fun shareGoodsCount(goodsId: String)
    }

    interface IElemeView : IBaseView<IElemePresenter> {
        /**
         * BaseResult<Any> gives no typed payload, so a view that reads the data must cast it.
         */
        fun onDoTask(result: BaseResult<Any>)
        fun onGetElemeInfo(result: BaseResult<ElemeInfo>)
    }

    interface IElemePresenter : IBasePresenter<IElemeView> {
        fun doTask(httpRequest: HttpRequest)
        fun getElemeInfo()
    }

    interface IMeiTuanView : IBaseView<IMeiTuanPresenter>{
        fun onDoTask(result: BaseResult<Any>)
        fun onGetTakeOutCouponUrl(result: BaseResult<String>)
    }

    /**
     * Declares its own doTask, separate from the identically shaped doTask in IElemePresenter and
     * IIndexPresenter.
     */
    interface IMeiTuanPresenter : IBasePresenter<IMeiTuanView>{
        fun doTask(httpRequest: HttpRequest)
        fun getTakeOutCouponUrl()
    }
}
