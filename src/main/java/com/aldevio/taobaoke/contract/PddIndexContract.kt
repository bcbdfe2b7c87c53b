/*
 * Declares the presenter and view pairs for the Pdd screens: loading the category list, listing a
 * category's goods, and showing goods detail with favouriting. Each presenter names its view as
 * the IBasePresenter type argument. Each request has an "on"-prefixed view callback that takes a
 * BaseResult.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult

interface PddIndexContract {

    interface IPddIndexPresenter : IBasePresenter<IPddIndexView> {

        fun getIndexCategoryData()
    }

    interface IPddIndexView : IBaseView<IPddIndexPresenter> {
        fun onGetIndexCategoryData(result: BaseResult<List<CategoryItem>>)
    }


    /**
     * Goods are requested through a caller-built HttpRequest, and the reply is a plain List of
     * BaseGoodsItem.
     */
    interface IPddCategoryPresenter : IBasePresenter<IPddCategoryView> {
        /**
         * 获取商品列表
         */
        fun getCategoryGoodsListData(httpRequest: HttpRequest)
    }

    interface IPddCategoryView : IBaseView<IPddCategoryPresenter> {
        /**
         * 获取商品列表
         */
        fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>)
    }

    /**
     * collectGoods takes the GoodsDetailItem that onGetGoodsDetailData delivers, while its reply
     * is the smaller BaseGoodsItem. unCollectGoods needs only the id.
     */
    interface IPddGoodsDetailPresenter : IBasePresenter<IPddGoodsDetailView> {
        /**
         * 获取商品详情
         */
        fun getGoodsDetailData(goodsId: String)

        /**
         * 收藏商品
         */
        fun collectGoods(goodsDetailItem: GoodsDetailItem)

        /**
         * 取消收藏商品
         */
        fun unCollectGoods(goodsId: String)

    }

    interface IPddGoodsDetailView : IBaseView<IPddGoodsDetailPresenter> {

        /**
         * 获取商品详情
         */
        fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>)

        /**
         * 收藏商品
         */
        fun onCollectGoods(result: BaseResult<BaseGoodsItem>)

        /**
         * 取消收藏商品
         */
        fun onUnCollectGoods(result: BaseResult<String>)

    }


}
