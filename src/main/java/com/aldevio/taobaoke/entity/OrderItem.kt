/*
 * Holds one order record parsed from JSON by Gson, which maps the server's snake_case keys onto
 * these property names. Prices, commission, status and times all stay as the strings received.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Earnings is read from "uid_earnings" or, failing that, "earnings". If both keys appear, Gson
 * keeps whichever comes last. Only invalidReason has a default.
 */
data class OrderItem(
        @SerializedName("type") var goodsSource:String,//来源
        @SerializedName("uid") var userId:String,//userId
        @SerializedName("item_title") var goodsName:String,//商品名称
        @SerializedName("item_id") var goodsId:String,//商品id
        @SerializedName("tk_status") var status:String,//商品状态
        @SerializedName("item_img") var goodsImage:String,//商品图片
        @SerializedName("pay_price") var costMoney:String,//成本
        @SerializedName("trade_id") var orderNo: String,//订单号
        @SerializedName(value = "uid_earnings",alternate = arrayOf("earnings")) var earnings: String,//佣金
        @SerializedName("tk_create_time") var createTime:String,//创建时间
        @SerializedName("tk_receipt_time") val receiveTime:String,//收货时间
        @SerializedName("arrival_time") val settleTime:String,//结算时间
        @SerializedName("invalidReason") var invalidReason:String = ""
)
