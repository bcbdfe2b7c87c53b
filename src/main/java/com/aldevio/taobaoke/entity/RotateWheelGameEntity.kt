/*
 * Holds a wheel-spin game result parsed from JSON by Gson, each property bound to its key through
 * SerializedName.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class RotateWheelGameEntity(
    //结果
    @SerializedName("result")
    var result: Int,
    //红包转盘
    @SerializedName("turntable")
    var turnable: String = "",
    //获得商品名称
    @SerializedName("goods_name")
    var goodsName: String = "",
    //获得商品图片
    @SerializedName("goods_img")
    var goodsImage: String = ""
)
