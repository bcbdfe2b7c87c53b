/*
 * Declares the view and presenter pairs for the JD category list, the category goods list and the
 * goods detail screen, each pair typed against the other through IBaseView and IBasePresenter. A
 * view calls a presenter request, and the presenter answers through the view's matching
 * on-prefixed method with a BaseResult payload.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult

interface JDIndexContract {

    interface IJDIndexView : IBaseView<IJDIndexPresenter> {
        fun onGetJDIndexCategoryData(result:BaseResult<List<CategoryItem>>)
    }

    interface IJDIndexPresenter : IBasePresenter<IJDIndexView> {
        fun getIndexCategoryData()
    }

    /**
     * The view is named IJdCategoryView, while its presenter is IJDCategoryPresenter; references
     * must use each casing as written.
     */
    interface IJdCategoryView : IBaseView<IJDCategoryPresenter> {
        fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>)
    }

    interface IJDCategoryPresenter : IBasePresenter<IJdCategoryView> {
        fun getCategoryGoodsListData(httpRequest: HttpRequest)
    }

    interface IJDGoodsDetailView : IBaseView<IJDGoodsDetailPresenter> {
        fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>)
        fun onCollectGoods(result: BaseResult<BaseGoodsItem>)
        fun onUnCollectGoods(result: BaseResult<String>)
    }

    interface IJDGoodsDetailPresenter : IBasePresenter<IJDGoodsDetailView> {
        fun getGoodsDetailData(goodsId: String)
        /**
         * Unlike the IndexContract detail presenter, which collects by id, this presenter takes
         * the whole GoodsDetailItem, while uncollecting still takes only the id.
         */
        fun collectGoods(goodsDetailItem: GoodsDetailItem)
        fun unCollectGoods(goodsId: String)
    }
}
