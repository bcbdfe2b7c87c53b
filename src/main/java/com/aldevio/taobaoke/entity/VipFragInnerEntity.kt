package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * VipFragment响应的头list实体
 */
data class VipFragInnerEntity(
        /**
         * 标题名
         */
        @SerializedName("title")
        var title: String = "",
        /**
         * 标题背光色
         */
        @SerializedName("color")
        var titleBarColor: String = "#FFD895",
        /**
         * 封面
         */
        @SerializedName("cover")
        var cover: String = "",
        /**
         * 简介
         */
        @SerializedName("content")
        var content: String = "",
        /**
         * 当前学习人数
         */
        @SerializedName("number")
        var learnTimes: Int = 0
) : Serializable
