/*
 * Serves the home, message, search, share, seckill and takeout-coupon screens. Most methods pass
 * their arguments to IndexApi and return its Observable unchanged. Search history is the
 * exception: it lives in a local Room database, and each read or write is wrapped in
 * Observable.create. So it runs when the Observable is subscribed, and it emits a BaseResult
 * shaped like a network reply. The one argument rewrite is the VIP search request, which gets a
 * second keyword key before it is sent.
 */
package com.aldevio.taobaoke.model

import androidx.room.Room
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.database.CommonDatabase
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.ElemeInfo
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.entity.IndexEntity
import com.aldevio.taobaoke.entity.MessageGeneralViewEntity
import com.aldevio.taobaoke.entity.MessageItem
import com.aldevio.taobaoke.entity.SearchKeywordEntity
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import com.aldevio.taobaoke.entity.SecKillGoodsItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.entity.TimeData
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * Holds no mutable state of its own beyond the two lazy fields, so each IndexModel instance gets
 * its own API handle and database.
 */
class IndexModel: IBaseModel {
    /**
     * Database file name; any other model opening common.db must use the same name to see the same
     * search history.
     */
    private val mdbName = "common.db"
    /**
     * Resolved on first network call and reused afterwards, so LifeNetworkApi.get runs at most
     * once per instance.
     */
    private val indexApi: IndexApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LifeNetworkApi.get(IndexApi::class.java)
    }

    private val commonDatabase: CommonDatabase by lazy {
        // Built on first search-history access with the application context; build() leaves
        // main-thread queries disallowed, so subscribers of the history Observables need a
        // background scheduler.
        Room.databaseBuilder(
            MyApp.instance,
            CommonDatabase::class.java,
            mdbName
        ).build()
    }

    /**
     * 获取消息概览数据
     */
    fun getMessageGeneralViewData(): Observable<BaseResult<MessageGeneralViewEntity>> {
        // Adds nothing to the request and returns IndexApi's Observable as is, so threading and
        // error handling are left to the subscriber.
        return indexApi.getMessageGeneralViewData()
    }

    /**
     * 获取短消息列表数据
     */
    fun getMessageListData(httpRequest: HttpRequest): Observable<BaseResult<List<MessageItem>>> {
        return indexApi.getMessageListData(httpRequest)
    }

    /**
     * 标记消息为已看
     */
    fun lookMessage(httpRequest: HttpRequest): Observable<BaseResult<String>> {
        return indexApi.lookMessage(httpRequest)
    }

    /**
     * 获取首页顶部导航分类列表数据
     */
    fun getIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>> {
        return indexApi.getIndexCategoryData()
    }

    /**
     * 获取首页数据
     */
    fun getIndexData(): Observable<BaseResult<IndexEntity>> = indexApi.getIndexData()

    /**
     * 获取首页底部商品列表数据
     */
    fun getIndexBottomData(httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>> = indexApi.getIndexBottomData(httpRequest)

    /**
     * 获取商品分类列表数据
     */
    fun getAliCategoryGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>> {
        return indexApi.getAliCategoryGoodsListData(httpRequest)
    }

    /**
     * 获取首页模块商品列表数据
     */
    fun getModuleGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>> {
        return indexApi.getModuleGoodsListData(httpRequest)
    }

    /**
     * 获取商品详情数据
     */
    fun getGoodsDetailData(goodsId: String): Observable<BaseResult<GoodsDetailItem>> {
        return indexApi.getGoodsDetailData(goodsId)
    }

    /**
     * 获取热门搜索关键字列表数据
     */
    fun getHotSearchKeywordListData(): Observable<BaseResult<List<SearchKeywordEntity>>> {
        return indexApi.getHotSearchKeywordListData()
    }

    /**
     * 获取输入过程联想列表
     */
    fun getInputRelativeListData(keyword: String): Observable<BaseResult<List<String>>> {
        return indexApi.getInputRelativeListData(keyword)
    }

    /**
     * 获取搜索记录列表数据
     */
    fun getSearchRecordKeywordListData(): Observable<BaseResult<List<SearchRecordKeywordEntity>>> {
        // The DAO call runs only when this Observable is subscribed, once per subscription; if it
        // throws, Observable.create routes the exception to onError.
        return Observable.create<BaseResult<List<SearchRecordKeywordEntity>>> {
            val result = BaseResult<List<SearchRecordKeywordEntity>>()
            result.data = commonDatabase.searchHistoryDao.getSearchHistory()
            result.msg = "获取成功"
            // Code 1 and a fixed message are set by hand so subscribers can treat local history
            // like a network BaseResult.
            result.code = 1
            // Only onNext is emitted here.
            it.onNext(result)
        }
    }

    /**
     * 清除搜索记录
     */
    fun clearSearchRecord(): Observable<BaseResult<List<SearchRecordKeywordEntity>>> {
        return Observable.create<BaseResult<List<SearchRecordKeywordEntity>>> {
            val result = BaseResult<List<SearchRecordKeywordEntity>>()
            commonDatabase.searchHistoryDao.clear()
            // Reads the table back after clearing, so the emitted list reflects what is stored now
            // rather than an assumed empty list.
            result.data = commonDatabase.searchHistoryDao.getSearchHistory()
            result.code = 1
            result.msg = "搜索记录已清空"
            it.onNext(result)
        }
    }

    /**
     * 添加搜索记录
     */
    fun insertSearchRecord(searchRecordKeywordEntity: SearchRecordKeywordEntity): Observable<BaseResult<List<SearchRecordKeywordEntity>>> {
        return Observable.create<BaseResult<List<SearchRecordKeywordEntity>>> {
            val result = BaseResult<List<SearchRecordKeywordEntity>>()
            commonDatabase.searchHistoryDao.insert(searchRecordKeywordEntity)
            // Returns the whole history after the insert, so the caller can replace its list in
            // one step.
            result.data = commonDatabase.searchHistoryDao.getSearchHistory()
            result.code = 1
            result.msg = "已添加搜索记录"
            it.onNext(result)
        }
    }

    /**
     * 获取搜索商品结果列表数据
     */
    fun getSearchAliGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return indexApi.getSearchAliGoodsListData(httpRequest)
    }

    /**
     * 获取京东搜索结果列表数据
     */
    fun getSearchJdGoodsList(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return indexApi.getSearchJdGoodsList(httpRequest)
    }

    /**
     * 获取拼多多搜索结果列表数据
     */
    fun getSearchPddGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>> {
        return indexApi.getSearchPddGoodsListData(httpRequest)
    }

    /**
     * 获取唯品会搜索结果列表数据
     */
    fun getSearchVipGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<VipGoodsListWrapperResponse>> {
        // Copies the value under "keyword" to "keyWord" on the caller's own HttpRequest, which
        // keeps both keys. For example, {keyword=shoes} is sent as {keyword=shoes, keyWord=shoes},
        // and a request without keyword gets keyWord set to an empty string.
        val keyword = httpRequest["keyword"]
        httpRequest["keyWord"] = keyword ?: ""
        return indexApi.getSearchVipGoodsListData(httpRequest)
    }

    /**
     * 获取淘宝商品分享信息数据
     */
    fun getAliGoodsShareInfoData(tkl: String, inviteCode: String): Observable<BaseResult<GoodsShareInfoEntity>> {
        return indexApi.getAliGoodsShareInfoData(tkl, inviteCode)
    }

    /**
     * 获取唯品会商品分享数据
     */
    fun getVipGoodsShareInfoData(goodsId: String): Observable<BaseResult<GoodsShareInfoEntity>> {
        return indexApi.getVipGoodsShareInfoData(goodsId)
    }

    /**
     * 获取拼多多商品分享数据
     */
    fun getPddGoodsShareInfoData(goodsId: String, inviteCode: String): Observable<BaseResult<GoodsShareInfoEntity>> {
        return indexApi.getPddGoodsShareInfoData(goodsId, inviteCode)
    }

    /**
     * 获取京东商品分享数据
     */
    fun getJDGoodsShareInfoData(goodsId: String, inviteCode: String): Observable<BaseResult<GoodsShareInfoEntity>> {
        return indexApi.getJDGoodsShareInfoData(goodsId, inviteCode)
    }

    /**
     * 分享计数
     */
    fun shareGoodsCount(goodsId: String): Observable<BaseResult<String>> {
        return indexApi.sharedGoodsCount(goodsId)
    }

    /**
     * 获取时间列表数据
     */
    fun getTimeListData(): Observable<BaseResult<TimeData>> {
        return indexApi.getTimeListData()
    }

    /**
     * 获取时间列表商品数据
     */
    fun getTimeGoodsList(httpRequest: HttpRequest): Observable<BaseResult<List<SecKillGoodsItem>>> {
        return indexApi.getTimeGoodsList(httpRequest)
    }

    /**
     * 获取饿了么领券配置信息
     */
    fun getElemeInfo(): Observable<BaseResult<ElemeInfo>> {
        return indexApi.getElemeInfo()
    }

    /**
     * 获取美团外卖领券链接
     */
    @GET("api/mt/getmtlink")
    fun getMeiTuanTakeOutCouponUrl(): Observable<BaseResult<String>> = indexApi.getMeiTuanTakeOutCouponUrl()
}
