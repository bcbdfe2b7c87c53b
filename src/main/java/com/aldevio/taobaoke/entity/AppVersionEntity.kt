/*
 * Gson model of a version check reply: forced-update flag, version string, update notes and
 * download address, each with a default.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class AppVersionEntity(
    @SerializedName("update") var forceUpdate: Boolean = false,//是否强制更新
    @SerializedName("version") var version: String = "2.1.91",//版本号
    @SerializedName("content") var content: String = "修复已知问题",//更新内容
    @SerializedName("down_url") var downUrl: String = ""//下载路径
)
