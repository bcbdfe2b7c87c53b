/*
 * Holds one income summary, filled by Gson, which reads each JSON key named in @SerializedName
 * into a differently named Kotlin property. Every value, amounts and order counts included, is
 * kept as a String, so callers must parse it before any arithmetic or comparison.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * The keys totle_estimate and month_forecast are read into two separate properties, so each keeps
 * its own value from the response.
 */
data class IncomeOverViewEntity(
    //总收益
    @SerializedName("total_earnings")
    var totalIncome: String,
    //账户余额
    @SerializedName("balance")
    var accountBalance: String,
    //上月预估
    @SerializedName("last_month_settlement")
    var lastMonthPredictIncome: String,
    //本月预估
    @SerializedName("totle_estimate")
    var monthPriceIncome: String,
    //今日预估
    @SerializedName("today_forecast")
    var todayPredictIncome: String,
    //今日付款笔数
    @SerializedName("today_order_count")
    var todayPaymentCount: String,
    //今日维权/失效/无效
    @SerializedName("today_other")
    var todayBranchIncome: String,
    //本月预估
    @SerializedName("month_forecast")
    var monthPredictEarnings: String,
    //本月付款笔数
    @SerializedName("month_order_count")
    var monthPaymentCount: String,
    //本月维权/失效/无效
    @SerializedName("month_other")
    var monthBranchIncome: String,
    //合作商获得底薪
    @SerializedName("salary")
    var partnerBaseSalary: String,
    //邀请返利估算
    @SerializedName("invitation_estimate")
    var invitedIncome: String,
    //累计邀请
    @SerializedName("invitation")
    var invitedCount: String
)
