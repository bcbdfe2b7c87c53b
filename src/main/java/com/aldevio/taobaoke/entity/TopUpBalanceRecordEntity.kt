/*
 * Gson maps one top-up record from JSON and renames keys such as pay_type and order_no. Every
 * parameter has a default, so Kotlin adds a no-argument constructor and missing keys keep their
 * defaults.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class TopUpBalanceRecordEntity(
        // 记录id
        @SerializedName( "id")
        var recordId:String = "",
        // 支付方式
        @SerializedName( "pay_type")
        var modeOfPayment:Int = 1,
        @SerializedName( "money")
        var money:String = "",
        @SerializedName( "order_no")
        var serialNumber:String = "",
        @SerializedName( "create_time")
        var createTime:String = "")
