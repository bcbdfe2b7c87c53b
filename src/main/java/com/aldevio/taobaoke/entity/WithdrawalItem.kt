/*
 * Groups withdrawal records under one year-month string, read from the time and withdrawalData
 * keys.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class WithdrawalItem(
        /**
         * 对应年份-月份
         */
        @SerializedName("time")
        var time: String,

        /**
         * 提现信息列表
         */
        @SerializedName("withdrawalData")
        var withdrawalData: List<WithdrawalInnerItem>
)
