/*
 * Holds the login response as Gson maps it: the auth token, its expiry, whether an invite code is
 * still needed, the WeChat ids and the user.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so it has no generated equals, hashCode or copy.
 */
class LoginResult(
    //登录授权
    @SerializedName("token")
    var token: String,
    //登录授权过期时间
    @SerializedName("expire_time")
    var expireTime: PhpTimeStamp,
    //是否需要填写邀请码
    @SerializedName("is_invite")
    var hasInviteInput: Boolean,
    //微信openid
    @SerializedName("openid")
    var openId: String = "",
    //微信unionid
    @SerializedName("unionid")
    var unionId: String = "",
    //用户信息
    @SerializedName("user")
    var user: UserInfo
)
