package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * 常见问题分类
 */
data class QuestionEntity(
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("list")
    var questionList: List<QuestionInnerEntity> = listOf()
)
