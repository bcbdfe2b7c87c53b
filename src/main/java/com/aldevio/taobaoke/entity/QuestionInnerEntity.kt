package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * 常见问题：问题和解答
 */
data class QuestionInnerEntity(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("content")
    var content: String = ""
)
