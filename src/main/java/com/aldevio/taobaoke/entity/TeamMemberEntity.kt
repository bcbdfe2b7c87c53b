/*
 * Models one team member decoded by Gson, with create_time read into a PhpTimeStamp.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * nickName accepts user_nickname, username or inviter as its JSON key, so each response shape
 * fills the same field.
 */
data class TeamMemberEntity(
    @SerializedName("id")
    var userId: String,
    @SerializedName(
        value = "user_nickname",
        alternate = ["username", "inviter"]
    )
    var nickName: String,
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("create_time")
    var createTime: PhpTimeStamp,
    @SerializedName("avatar")
    var avatar: String
)
