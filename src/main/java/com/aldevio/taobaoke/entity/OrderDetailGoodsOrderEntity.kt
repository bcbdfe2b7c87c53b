package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * 订单详情-商品订单
 */
data class OrderDetailGoodsOrderEntity(
    @SerializedName("oid")
    var orderId: String = "",
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("sid")
    var specId: String = "",
    @SerializedName("spec")
    var specDesc: String = "",
    @SerializedName("number")
    var quantity: Int = 1,
    @SerializedName("price")
    var price: String,
    @SerializedName("coin")
    var coin: Int = 0,
    @SerializedName("total_price")
    var totalAmount: String = "",
    @SerializedName("total_coin")
    var totalCoin: Int = 0,
    @SerializedName("refund_type")
    var drawbackType: Int = 1
)
