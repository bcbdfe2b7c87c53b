/*
 * Holds one user's profile, Alipay binding and earnings summary as parsed from a JSON response by
 * Gson, with each property mapped to its snake_case key by @SerializedName.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Balance and every earnings figure are kept as Strings, exactly as they arrive. Only relationId,
 * alipayName and alipayAccount are declared nullable. The pay_pass and pid keys are read as
 * Booleans telling whether a payment password is set and whether the user has an upper level.
 */
data class UserInfo(
    @SerializedName("id")
    var id: String,
    @SerializedName("user_nickname")
    var nickName: String,
    @SerializedName("mobile")
    var phone: String,
    @SerializedName("avatar")
    var avatar: PhpImageUrl,
    @SerializedName("balance")
    var balance: String, // 余额
    @SerializedName("invite_code")
    var inviteCode: String, // 邀请码
    @SerializedName("create_time")
    var registerTime: PhpTimeStamp,
    @SerializedName("relation_id")
    var relationId: String?,
    @SerializedName("is_bind_zfb")
    var hasBindAlipay: Boolean,
    @SerializedName("zfb_name")
    var alipayName: String?,
    @SerializedName("zfb_no")
    var alipayAccount: String?,
    @SerializedName("month_forecast")
    var monthForecast: String, // 本月预估
    @SerializedName("today_earnings")
    var todayResult: String, // 今日预估
    @SerializedName("last_month_settlement")
    var lastMonthResult: String, // 上月收益
    @SerializedName("last_month_forecast")
    var lastMonthForecast: String, // 上月预估
    @SerializedName("pay_pass")
    var hasPwdOfPayment: Boolean = false, // true 已设pwd   false 未设
    @SerializedName("pid")
    var hasHigherLevel: Boolean = false // true 有上级   false 无上级
)
