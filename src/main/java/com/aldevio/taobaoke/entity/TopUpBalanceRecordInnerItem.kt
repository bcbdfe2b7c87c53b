/*
 * Uses the same JSON keys as TopUpBalanceRecordEntity but reads pay_type as a String rather than
 * an Int. Every field defaults to an empty string.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class TopUpBalanceRecordInnerItem(
        // 记录id
        @SerializedName( "id")
        var recordId:String = "",
        // 支付方式
        @SerializedName( "pay_type")
        var modeOfPayment:String = "",
        @SerializedName( "money")
        var money:String = "",
        @SerializedName( "order_no")
        var serialNumber:String = "",
        @SerializedName( "create_time")
        var createTime:String = "")
