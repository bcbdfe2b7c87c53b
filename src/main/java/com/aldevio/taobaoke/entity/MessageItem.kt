/*
 * Describes one message mapped from JSON: its id, title, body, creation time as a string, and a
 * read flag under the key read.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class MessageItem(
    @SerializedName("id")
    var messageId: String,//消息id
    @SerializedName("title")
    var title: String,//消息标题
    @SerializedName("content")
    var content: String,//消息内容
    @SerializedName("create_time")
    var createTime: String,//消息时间
    @SerializedName("read")
    var hasRead: Boolean
)
