/*
 * Carries one shipping address read from JSON: area_id and area give the region, address gives the
 * street part, and first marks the default address.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, so a key that is absent leaves empty text or false.
 */
data class ShippingAddressEntity(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("mobile")
    var tel: String = "",
    @SerializedName("area_id")
    var cityId: String = "",
    @SerializedName("area")
    var addressPrefix: String = "",
    @SerializedName("address")
    var addressPostfix: String = "",
    @SerializedName("postcode")
    var postcode: String = "",
    @SerializedName("first")
    var isDefault: Boolean = false

) : Serializable
