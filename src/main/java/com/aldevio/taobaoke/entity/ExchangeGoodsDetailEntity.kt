package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * 功能: 兑换商品的详情
 */
data class ExchangeGoodsDetailEntity(

        @SerializedName("gid")
        var goodsId: String = "",

        @SerializedName("goods_name")
        var goodsName: String = "",

        @SerializedName("img")
        var goodsImage: List<String> = ArrayList(),

        @SerializedName("details")
        var goodsDetail: String = "",

        //规格
        @SerializedName("spec")
        var spec: List<SpecEntity> = ArrayList()
)
