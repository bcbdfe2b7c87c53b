/*
 * Declares presenter and view pairs for the Vip goods list, Vip goods detail, the Vip page and the
 * share-out bonus. Each presenter names its view through IBasePresenter, and each reply reaches
 * the view as a BaseResult of the listed type.
 */
package com.aldevio.taobaoke.contract

import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.IBaseView
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.http.HttpRequest
import com.raltevex.network.entity.BaseResult

interface VipContract {

    interface IVipPresenter : IBasePresenter<IVipView> {
        /**
         * 获取商品列表
         */
        fun getGoodsListData(request: HttpRequest)

    }

    /**
     * The list arrives wrapped in VipGoodsListWrapperResponse rather than as a bare list, so the
     * view unpacks the goods itself.
     */
    interface IVipView : IBaseView<IVipPresenter> {

        fun onGetGoodsListData(result: BaseResult<VipGoodsListWrapperResponse>)
    }

    /**
     * collectGoods takes the same GoodsItem type that onGetGoodsDetailData delivers, so a loaded
     * detail can be passed straight back. The reply is a BaseGoodsItem.
     */
    interface  IVipGoodsDetailPresenter : IBasePresenter<IVipGoodsDetailView>{

        /**
         * 获取商品详情
         */

        fun getGoodsDetailData(goodsId: String)

        /**
         * 收藏
         */
        fun collectGoods(goodsItem: GoodsItem)

        /**
         * 取消收藏
         */
        fun unCollectGoods(goodsId: String)
    }

    interface IVipGoodsDetailView : IBaseView<IVipGoodsDetailPresenter> {

        /**
         * 获取商品详情
         */
        fun onGetGoodsDetailData(result: BaseResult<GoodsItem>)

        /**
         * 收藏商品
         */
        fun onCollectGoods(result: BaseResult<BaseGoodsItem>)

        /**
         * 取消收藏商品
         */
        fun onUnCollectGoods(result: BaseResult<String>)


    }

    /**
     * Customer-service data uses the same CustomerServiceEntity as IMineView in the Mine contract.
     */
    interface IVipFragPresenter : IBasePresenter<IVipFragView> {

        fun getCustomerServiceData()

        fun getVipFragData()

    }

    interface IVipFragView : IBaseView<IVipFragPresenter> {
        fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>)

        fun onGetVipFragData(result: BaseResult<VipFragEntity>)

    }

    /**
     * getShareOutBonus answers with a plain String, while the pool query answers with a
     * ShareOutBonusEntity.
     */
    interface IShareOutBonusPresenter : IBasePresenter<IShareOutBonusView> {

        fun getShareOutBonus()

        fun getShareOutBonusPoolMoney()

    }

    interface IShareOutBonusView : IBaseView<IShareOutBonusPresenter> {
        fun onGetShareOutBonus(result: BaseResult<String>)

        fun onGetShareOutBonusPoolMoney(result: BaseResult<ShareOutBonusEntity>)

    }
}
