/*
 * Carries one read-only, non-null list of GoodsItem values as goods information.
 */
package com.aldevio.taobaoke.entity

class VipGoodsListWrapperResponse(
        /**
         * 商品信息
         */
        val goodsInfoList: List<GoodsItem>
)
