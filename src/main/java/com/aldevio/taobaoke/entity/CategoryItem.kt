/*
 * Describes one category tree node read from JSON, with nested nodes of the same type in child.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Icon also accepts the img key.
 */
data class CategoryItem(
        var id: String,
        var name: String,
        var parent_id: String,
        var cid: String,
        @SerializedName(value = "icon", alternate = ["img"])
        var icon: String,
        var child: ArrayList<CategoryItem>
) : Serializable
