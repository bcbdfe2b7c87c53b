/*
 * Holds one withdrawal record mapped from JSON, each property bound to a snake_case key by
 * SerializedName, with amount, status and times all kept as raw Strings.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so the constructor needs every value; Gson can still leave a missing
 * key null despite the non-null types.
 */
data class WithdrawalInnerItem(
        /**
         * 交易id(提现记录id)
         */
        @SerializedName("trade_id")
        var recordId: String,

        /**
         * 金额
         */
        @SerializedName("money")
        var money: String,

        /**
         * 提现时间
         */
        @SerializedName("create_time")
        var withdrawalTime: String,

        /**
         * 提现状态
         */
        @SerializedName("status")
        var status: String,

        /**
         * 提现状态备注
         */
        @SerializedName("remark")
        var remark: String,

        /**
         * 完成时间
         */
        @SerializedName("success_time")
        var arriveTime: String

)
