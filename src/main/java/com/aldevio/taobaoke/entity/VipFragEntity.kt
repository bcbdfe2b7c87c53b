package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 会员Fragment实体类
 */
data class VipFragEntity(
        /**
         * 用户名
         */
        @SerializedName("nick_name")
        var nickname: String = "",
        /**
         * 头像路径
         */
        @SerializedName("avatar")
        var avatar: String = "",
        /**
         * 会员类型
         */
        @SerializedName("member")
        var member: Int = 0,
        /**
         * 收益
         */
        @SerializedName("order")
        var income: String = "",
        /**
         * 分享红包收益
         */
        @SerializedName("bonus")
        var shareOutBonusCount: String = "",
        /**
         * 学院
         */
        @SerializedName("college")
        var college: ArrayList<VipFragInnerEntity> = ArrayList()

) : Serializable
