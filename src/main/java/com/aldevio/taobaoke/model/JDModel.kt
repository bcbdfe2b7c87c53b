/*
 * Fetches JD category navigation, category goods and goods detail by forwarding to JDApi and
 * returning its Observables unchanged.
 */
package com.aldevio.taobaoke.model

import com.aldevio.taobaoke.base.IBaseModel
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.http.LifeNetworkApi
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable

/**
 * Keeps no fields: it calls LifeNetworkApi.get for JDApi on every call, whereas IndexModel keeps
 * its API handle in a lazy field.
 */
class JDModel:IBaseModel{
    /**
     * 获取京东首页顶部导航分类列表数据
     */
    fun getJDIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>> {
        return LifeNetworkApi.get(JDApi::class.java).getJDIndexCategoryData()
    }

    /**
     * 获取商品分类列表数据
     */
    fun getCategoryGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>> {
        // Sends the HttpRequest entries as query parameters of the search request without changing
        // them.
        return LifeNetworkApi.get(JDApi::class.java).getJDCategoryGoodsListData(httpRequest)
    }

    /**
     * 获取京东商品详情数据
     */
    fun getGoodsDetailData(goodsId: String): Observable<BaseResult<GoodsDetailItem>> {
        // The goods id is sent as query parameter "id".
        return LifeNetworkApi.get(JDApi::class.java).getGoodsDetailData(goodsId)
    }
}
