/*
 * Gson-mapped region record that nests child regions of the same type under "list", forming a tree
 * of any depth.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so JSON keys that are absent keep these values, and a region without
 * "list" is a leaf.
 */
data class CityItem(

	@SerializedName("id")
	var id: String = "1",
	@SerializedName("pid")
	var pid: String = "0",
	@SerializedName("name")
	var name: String = "",
	@SerializedName("shortname")
	var shortName: String = "",
	@SerializedName("level")
	var level: Int = 1,
	@SerializedName("pinyin")
	var pinyin: String = "",
	@SerializedName("code")
	var code: String = "",
	@SerializedName("zip_code")
	var zipCode: String = "",
	@SerializedName("list")
	var list: List<CityItem> = ArrayList()

)
