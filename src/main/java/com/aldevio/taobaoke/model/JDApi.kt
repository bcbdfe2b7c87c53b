/*
 * Declares the JD endpoints for category navigation, category goods search and goods detail. Each
 * returns an Observable of the server's result wrapper, and JDModel calls them.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Only the category list uses SuperBaseResult. The goods search sends every HttpRequest entry as a
 * URL-encoded query parameter.
 */
interface JDApi {
    /**
     * 获取京东首页顶部导航分类列表数据
     */
    @GET("api/goods/jdCategory")
    fun getJDIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>>

    /**
     * 获取京东商品分类列表数据
     */
    @GET("api/goods/jdGoodsSearch")
    fun getJDCategoryGoodsListData(@QueryMap(encoded = false) httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>>

    /**
     * 获取京东商品详情数据
     */
    @GET("api/goods/jdGoodsDetail")
    fun getGoodsDetailData(@Query("id") goodsId: String): Observable<BaseResult<GoodsDetailItem>>
}
