/*
 * Gson model for one day of a check-in schedule: its label, coin reward and check-in state.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * JSON "date" maps to text and "result" maps to hasClockIn.
 */
data class ClockInEntity(

		@SerializedName("date")
		var text: String = "第一天",
		@SerializedName("coin")
		var coin: Int = 10,
		@SerializedName("result")
		var hasClockIn: Boolean = false //是否已经签到

)
