/*
 * Holds one shipment's details as read by Gson; each @SerializedName key in the JSON is mapped
 * onto a differently named Kotlin property.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and the
 * values here, such as status 2, are the values for new instances.
 */
data class DeliveryInfoEntity(
    @SerializedName("oid")
    var orderId:String = "", // 订单id
    @SerializedName("logistics_no")
    var deliveryNo:String = "", // 运单号
    @SerializedName("company")
    var deliveryCompany:String = "", // 物流公司名称
    @SerializedName("goods_img")
    var goodsImage:String = "", // 商品图片链接
    @SerializedName("goods_name")
    var goodsName:String = "", // 商品名称
    @SerializedName("spec")
    var specDesc:String = "", // 规格描述
    @SerializedName("destination")
    var shippingAddress:String = "", // 收货信息
    @SerializedName("status")
    var status:Int = 2, // 状态
    @SerializedName("logistics")
    var process:MutableList<List<String>> = mutableListOf()
)
