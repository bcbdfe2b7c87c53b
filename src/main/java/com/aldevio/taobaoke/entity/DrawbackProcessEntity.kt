package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 功能:退款流程
 */
data class DrawbackProcessEntity(

        @SerializedName("goods_id")
        var goodsId: String = "",

        @SerializedName("goods_img")
        var goodsImage: String = "",

        @SerializedName("goods_name")
        var goodsName: String = "",

        @SerializedName("oid")
        var orderId: String = "",

        @SerializedName("parent_order")
        var parentOrderNo: String = "",

        @SerializedName("total_price")
        var totalAmount: String = "",

        @SerializedName("total_coin")
        var totalCoin: Int = 0,

        @SerializedName("pay_type")
        var modeOfPayment: Int = 1,

        @SerializedName("refund_type")
        var drawbackType: Int = 0,

        @SerializedName("refund_status")
        var drawbackStatus: Int = 0,

        @SerializedName("receive_name")
        var receiverName: String = "",

        @SerializedName("receive_iphone")
        var receiverTel: String = "",

        @SerializedName("refund_address")
        var receiverAddress: String = "",

        //流程列表
        @SerializedName("refund")
        var process: List<List<String>> = ArrayList()


) : Serializable
