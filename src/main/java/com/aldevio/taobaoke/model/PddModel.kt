/*
 * Forwards Pdd category, category-goods and goods-detail requests to a PddApi that is built once,
 * under a lock, on first use. Each method returns PddApi's Observable unchanged and unsubscribed.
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

class PddModel : IBaseModel {

    private val pddApi: PddApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LifeNetworkApi.get(PddApi::class.java)
    }

    fun getPddIndexCategoryData(): Observable<SuperBaseResult<List<CategoryItem>>> {
        return pddApi.getPddIndexCategoryData()
    }

    /**
     * The name differs from the API method it calls, getPddCategoryGoodsListData; httpRequest is
     * passed through as the query map.
     */
    fun getCategoryGoodsListData(httpRequest: HttpRequest): Observable<BaseResult<List<BaseGoodsItem>>> {
        return pddApi.getPddCategoryGoodsListData(httpRequest)
    }

    fun getGoodsDetailData(goodsId: String): Observable<BaseResult<GoodsDetailItem>> {
        return pddApi.getGoodsDetailData(goodsId)
    }
}
