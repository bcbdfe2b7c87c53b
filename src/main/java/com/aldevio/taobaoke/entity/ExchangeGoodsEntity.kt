/*
 * Holds one goods item offered in exchange for coin, read from JSON by Gson and Serializable so it
 * can be passed whole between components.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All parameters have defaults, so a no-argument constructor exists; quantity, specId and specDesc
 * carry no annotation and map to their own names.
 */
data class ExchangeGoodsEntity(
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("list_img")
    var goodsImage: String = "",
    @SerializedName("original_price")
    var originalPrice: String = "100",
    @SerializedName("price")
    var currentPrice: String = "10",
    @SerializedName("coin")
    var coin: Int = 100,
    var quantity: Int = 1,
    var specId: String = "",
    var specDesc: String = ""
) : Serializable
