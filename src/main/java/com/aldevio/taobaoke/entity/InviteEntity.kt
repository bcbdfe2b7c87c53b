/*
 * Holds invite-sharing content that Gson parses from the JSON keys text, downUrl and image.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class InviteEntity(
    @SerializedName("text")
    var inviteText: String,//文案
    @SerializedName("downUrl")
    var downloadUrl: String,//下载页面链接
    @SerializedName("image")
    var imageList: MutableList<String>//图片链接集合
)
