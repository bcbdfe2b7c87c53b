/*
 * Gson model of a menu entry: titleOrName reads "name" or "title", image reads "image" or "icon",
 * and every field defaults to empty.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class BaseMenuItem(
    var id: String = "",
    @SerializedName(alternate = arrayOf("title"),value = "name") var titleOrName: String = "",
    @SerializedName(alternate = arrayOf("icon"),value = "image") var image: String = "",
    var url: String = "",
    var type: String = "",
    var item_id: String = ""
)
