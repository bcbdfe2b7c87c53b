/*
 * Declares the Retrofit endpoints behind PddModel: a category list, a goods list filtered by a
 * caller-built query map, and one goods detail by id.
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

interface PddApi {

    /**
     * Wrapped in SuperBaseResult rather than BaseResult, so callers unwrap a different result type
     * for categories.
     */
    @GET("api/goods/pddCategory")
    fun getPddIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>>

    /**
     * Retrofit sends each map entry as a query parameter and rejects null keys or values.
     */
    @GET("api/goods/pdd")
    fun getPddCategoryGoodsListData(@QueryMap httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>>

    @GET("api/goods/pddGoodsDetail")
    fun getGoodsDetailData(@Query("id") goodsId: String): Observable<BaseResult<GoodsDetailItem>>
}
