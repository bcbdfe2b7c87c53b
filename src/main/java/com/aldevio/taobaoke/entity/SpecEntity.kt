/*
 * Holds one product spec decoded by Gson. Prices stay strings while coin and stock are integers;
 * because every field has a default, a spec built in code without values starts with coin 100 and
 * stock 1000000.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class SpecEntity(
    @SerializedName("sid")
    var specId: String = "",
    @SerializedName("describe")
    var describe: String = "", //规格描述
    @SerializedName("original_price")
    var originalPrice: String = "", //原价
    @SerializedName("price")
    var currentPrice: String = "", //现价
    @SerializedName("coin")
    var coin: Int = 100,  //金额
    @SerializedName("stock")
    var stock: Int = 1000000,  //库存
)
