/*
 * Holds one self-operated order as Gson reads it from JSON, mapping short keys such as oid and gid
 * onto longer property names, and is Java Serializable.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so a JSON key that is missing keeps its default: quantity, status
 * and payment type become 1, and text fields stay empty.
 */
data class SelfOperationOrderEntity(
    @SerializedName("oid")
    var orderId: String = "",
    @SerializedName("parent_order")
    var parentOrderNo: String = "",
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("spec")
    var specDesc: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = "",
    @SerializedName("total_price")
    var totalAmount: String = "",
    @SerializedName("total_coin")
    var totalCoin: Int = 0,
    @SerializedName("number")
    var quantity: Int = 1,
    @SerializedName("status")
    var status: Int = 1,
    @SerializedName("payment_type")
    var modeOfPayment: Int = 1,
    @SerializedName("create_time")
    var createTime: String = ""
) : Serializable
