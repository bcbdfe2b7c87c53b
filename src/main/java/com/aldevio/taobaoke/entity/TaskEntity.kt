/*
 * Describes one reward task decoded by Gson. The image field is typed Any, so it can hold a
 * decoded JSON value or, by default, a local mipmap resource id.
 */
package com.aldevio.taobaoke.entity

import com.aldevio.taobaoke.R
import com.google.gson.annotations.SerializedName

/**
 * The field names differ from the JSON keys: alreadyTimes comes from count, enableTimes from total
 * and completed from status.
 */
data class TaskEntity(
    @SerializedName("task")
    var type: String = "course",  //任务类型
    @SerializedName("image")
    var image: Any? = R.mipmap.ic_task_bind_wechat,
    @SerializedName("title")
    var title: String = "看视频赚金币",
    @SerializedName("desc")
    var desc: String = "",

    @SerializedName("coin")
    var coin: Int = 10,
    @SerializedName("total")
    var enableTimes: Int = 1,

    @SerializedName("count")
    var alreadyTimes: Int = 0, //已完成的次数

    @SerializedName("status")
    var completed: Boolean = false
)
