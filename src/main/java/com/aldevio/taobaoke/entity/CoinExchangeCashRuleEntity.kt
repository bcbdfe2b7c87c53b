/*
 * Gson model of one rule for exchanging coins for cash.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * The defaults pair a cash of 1 with a coin cost of 1000, and JSON "id" maps to ruleId.
 */
data class CoinExchangeCashRuleEntity(
		@SerializedName("id")
		var ruleId: String = "",
		@SerializedName("title")
		var title: String = "",
		@SerializedName("cash")
		var cash: Int = 1,
		@SerializedName("coin")
		var coin: Int = 1000
)
