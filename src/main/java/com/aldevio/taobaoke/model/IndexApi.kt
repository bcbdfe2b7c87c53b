/*
 * Declares the HTTP endpoints for home-page data, goods search, goods sharing, flash sales and
 * user messages. Each endpoint returns an RxJava Observable of a wrapped result. Retrofit builds
 * the implementation from these annotations; the interface holds no state, and the calls do not
 * depend on each other's order. Callers pass either single values bound to named path or query
 * parameters, or an HttpRequest map. On the GET calls that map is spread into query parameters,
 * and on the form-encoded POST calls into form fields.
 */
package com.aldevio.taobaoke.model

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
import com.aldevio.taobaoke.entity.SecKillGoodsItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.entity.TimeData
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface IndexApi {

    /**
     * 获取首页数据
     */
    @GET("api/index/index")
    fun getIndexData(): Observable<BaseResult<IndexEntity>>

    /**
     * 获取首页分类菜单数据
     */
    @GET("api/index/menu")
    fun getIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>>

    /**
     * 通过商品ID查看商品详情
     */
    @GET("api/goods/detail/{id}")
    fun getGoodsDetailData(@Path("id") goodsId: String): Observable<BaseResult<GoodsDetailItem>>

    /**
     * 获取首页底部数据
     */
    @GET("api/index/lowdata")
    fun getIndexBottomData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>>

    /**
     * 获取时间列表
     */
    @GET("api/public/timelist")
    fun getTimeListData(): Observable<BaseResult<TimeData>>

    /**
     * 获取限时抢购商品列表
     */
    @GET("api/goods/flashsale")
    fun getTimeGoodsList(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<SecKillGoodsItem>>>

    /**
     * 搜索联想功能（传递关键字，返回联想词）
     */
    @GET("api/goods/associate")
    fun getInputRelativeListData(@Query("keyword") keyword: String): Observable<BaseResult<List<String>>>

    /**
     * 获取热搜词
     */
    @GET("api/goods/keyword")
    fun getHotSearchKeywordListData(): Observable<BaseResult<List<SearchKeywordEntity>>>

    /**
     * 搜索拼多多商品
     */
    @GET("api/goods/pdd")
    fun getSearchPddGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    /**
     * 获取模块商品列表
     */
    @GET("api/goods/moduleGoodsList")
    fun getModuleGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>>

    /**
     * 搜索淘宝客商品列表
     */
    @POST("api/goods/list")
    @FormUrlEncoded
    fun getSearchAliGoodsListData(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    /**
     * 获取淘宝客 分类商品列表
     */
    @POST("api/goods/category")
    @FormUrlEncoded
    fun getAliCategoryGoodsListData(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>>

    /**
     * 通过淘口令获取商品分享数据
     */
    @GET("api/goods/qrcodePic")
    fun getAliGoodsShareInfoData(
            @Query("content") tkl: String,
            @Query("invite_code") inviteCode: String
    ): Observable<BaseResult<GoodsShareInfoEntity>>

    /**
     * 获取唯品会商品分享数据
     */
    @GET("api/wph/wphShare")
    fun getVipGoodsShareInfoData(@Query("goodsId") goodsId: String): Observable<BaseResult<GoodsShareInfoEntity>>

    /**
     * 查询唯品会
     */
    @FormUrlEncoded
    @POST("api/wph/goodsSearch")
    fun getSearchVipGoodsListData(@FieldMap httpRequest: HttpRequest): Observable<BaseResult<VipGoodsListWrapperResponse>>


    /**
     * 朋友圈分享统计
     */
    @GET("api/circle/share")
    fun sharedGoodsCount(@Query("id") goodsId: String): Observable<BaseResult<String>>

    /**
     * 饿了么数据
     */
    @GET("api/elm/extension")
    fun getElemeInfo(): Observable<BaseResult<ElemeInfo>>

    /**
     * 获取京东商品的分享数据
     */
    @GET("api/goods/jdShare")
    fun getJDGoodsShareInfoData(@Query("goodsId") goodsId: String,
                                @Query("invite_code") inviteCode: String):Observable<BaseResult<GoodsShareInfoEntity>>

    /**
     * 京东搜索
     */
    @GET("api/goods/jdGoodsSearch")
    fun getSearchJdGoodsList(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<GoodsItem>>>

    /**
     * 获取拼多多商品的分享数据
     */
    @GET("api/goods/pddShare")
    fun getPddGoodsShareInfoData(@Query("goodsId") goodsId: String,
                                @Query("invite_code") inviteCode: String):Observable<BaseResult<GoodsShareInfoEntity>>

    /**
     * Unread-message overview; it sends no parameters, so nothing in this call names the user.
     */
    @GET("api/user/unreadMessage")
    fun getMessageGeneralViewData(): Observable<BaseResult<MessageGeneralViewEntity>>


    /**
     * Message list; every query key comes from the HttpRequest map, so the caller must put in any
     * keys the server expects.
     */
    @GET("api/user/message")
    fun getMessageListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<MessageItem>>>

    /**
     * Marks messages read through a GET whose map entries become query parameters; the response
     * payload is a bare String.
     */
    @GET("api/user/readMessage")
    fun lookMessage(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<String>>

    /**
     * Fetches a takeout coupon link as a plain String; the request carries no parameters.
     */
    @GET("api/mt/getmtlink")
    fun getMeiTuanTakeOutCouponUrl(): Observable<BaseResult<String>>
}
