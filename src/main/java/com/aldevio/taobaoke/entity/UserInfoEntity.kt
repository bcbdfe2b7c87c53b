/*
 * Holds a user's profile as parsed from JSON: identity and contact data, avatar, balance, invite
 * details, Alipay binding, earnings figures, VIP status and invitation counts. Gson's
 * SerializedName binds each property to its JSON key, so property names can differ from the keys.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Money figures are kept as String, and only relationId and the Alipay name and account are
 * nullable. The last four properties have defaults, but these apply only when the Kotlin
 * constructor runs, and Gson skips that constructor when a class has no no-argument one.
 */
data class UserInfoEntity(

        @SerializedName("id") var id: String,
        @SerializedName("user_nickname") var nickName: String,
        @SerializedName("mobile") var phone: String,
        @SerializedName("avatar") var avatar: PhpImageUrl,
        @SerializedName("balance") var balance: String,

        @SerializedName("invite_code") var inviteCode: String,
        @SerializedName("create_time") var registerTime: PhpTimeStamp,
        @SerializedName("relation_id") var relationId: String?,

        @SerializedName("is_bind_zfb") var hasBindAlipay: Boolean,
        @SerializedName("zfb_name") var alipayName: String?,
        @SerializedName("zfb_no") var alipayAccount: String?,

        //本月以往收益
        @SerializedName("month_forecast") var monthForecast: String,
        //今日收益
        @SerializedName("today_earnings") var todayResult: String,
        //上月结算
        @SerializedName("last_month_settlement") var lastMonthResult: String,
        //上月以往收益
        @SerializedName("last_month_forecast") var lastMonthForecast: String,

        @SerializedName("vip") var isVip: Boolean,
        @SerializedName("salary") var partnerBaseSalary: Int,
        @SerializedName("invitation") var invitedCount: Int,

//        自定义字段

        // 自定义用户推荐码
        @SerializedName("customInviteCode") var customInviteCode: String = "",

        // 自定义用户闲豆
        @SerializedName("coin") var coin: Int = 0,

        // 自定义用户是否设置支付密码
        @SerializedName("pay_pass") var hasPwdOfPayment: Boolean = false,

        // 自定义用户是否有上级
        @SerializedName("pid") var hasHigherLevel: Boolean = false
)
