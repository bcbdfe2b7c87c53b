/*
 * Gson fills one time_list entry into TimeEntity, and each property binds to the JSON key named in
 * its SerializedName annotation.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class TimeEntity(
        @SerializedName("id")
        var id: String,
        @SerializedName("time")
        var time: String,
        @SerializedName("desc")
        var desc: String,
        @SerializedName("check")
        var check: Int,
        @SerializedName("t")
        var t: String
)
