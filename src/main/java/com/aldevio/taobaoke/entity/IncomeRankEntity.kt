/*
 * One ranking row that Gson fills from the id, username, avatar and total_earnings keys, with
 * earnings kept as a String.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class IncomeRankEntity(
    //用户ID
    @SerializedName("id")
    var userId: String,
    //用户名
    @SerializedName("username")
    var username: String,
    //头像
    @SerializedName("avatar")
    var userIcon: String,
    //收益
    @SerializedName("total_earnings")
    var totalEarnings: String
)
