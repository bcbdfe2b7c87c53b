/*
 * Carries the unread counts for announcements and earnings messages; both arrive as strings, so
 * numeric use needs parsing.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class MessageGeneralViewEntity(
    @SerializedName("system_message_count")
    var sysMessageCount: String,//全部公告未读消息数
    @SerializedName("earnings_message_count")
    var incomeMessageCount: String//收益未读消息数
)
