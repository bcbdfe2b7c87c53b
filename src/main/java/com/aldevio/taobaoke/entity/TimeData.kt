/*
 * Gson fills TimeData from JSON. It holds a list of TimeEntity items, a next start time and t.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class  TimeData(
        @SerializedName("time_list")
        var timeList: List<TimeEntity>,
        @SerializedName("next_start_time")
        var nextStartTime: Long,
        @SerializedName("t")
        var t: String
)
