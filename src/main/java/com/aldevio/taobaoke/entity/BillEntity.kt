/*
 * Holds one bill record read from JSON by Gson, each field bound to a snake_case key by its
 * annotation.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so missing keys keep them; amounts and time stay unparsed strings.
 */
data class BillEntity(
        @SerializedName("goods_name")
        var goodsName: String = "",             // 账单描述
        @SerializedName("order_id")
        var orderNo: String = "", // 流水号
        @SerializedName("payment_type")
        var modeOfPayment: Int = 1,
        @SerializedName("total_price")
        var totalAmount: String = "",             // 总金额
        @SerializedName("total_coin")
        var totalCoin: String = "",               // 总金币
        @SerializedName("create_time")
        var createTime: String = "",             // 订单时间
        @SerializedName("status")
        var incomeOrPay: String = ""             // 收支

)
