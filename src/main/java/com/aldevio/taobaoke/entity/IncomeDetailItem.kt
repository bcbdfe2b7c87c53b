/*
 * Holds one income-detail entry that Gson fills from JSON, mapping server keys such as
 * user_nickname and trade_id onto differently named Kotlin properties; money amounts and times
 * stay strings, so callers must parse them.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Earnings is read from either the earnings or the pub_share_fee key, and every property is var,
 * so values can be reassigned after parsing.
 */
data class IncomeDetailItem(

    @SerializedName(value = "id")
    var userId: String,

    @SerializedName(value = "user_nickname")
    var nickName: String,

    @SerializedName(value = "avatar")
    var avatar: String,

    @SerializedName(value = "order")
    var hasOrdered: Boolean,

    /**
     * 收益
     */
    @SerializedName(value = "earnings", alternate = ["pub_share_fee"])
    var earnings: String,

    @SerializedName(value = "item_title")
    var goodsName: String,

    @SerializedName(value = "trade_id")
    var orderNo: String,

    @SerializedName(value = "tk_paid_time")
    var createTime: String,

    @SerializedName(value = "tk_receipt_time")
    var settleTime: String,

    @SerializedName(value = "pay_price")
    var costMoney: String,

    @SerializedName(value = "type")
    var orderType: String

)
