/*
 * Pairs a month label, read from the key date, with its bonus amount, and keeps both as text.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class ShareOutBonusEntity(
    @SerializedName("date")
    var month: String = "",
    @SerializedName("bonus")
    var shareOutBonus: String = ""
)
