package com.aldevio.taobaoke.entity

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * 转盘上的一个奖品，grade与抽奖结果的result对应
 */
data class RotateEntity(
    @SerializedName("grade")
    var grade: Int = 0,
    @SerializedName("gid")
    var goodsId: String = "",
    @SerializedName("goods_name")
    var goodsName: String = "",
    @SerializedName("goods_img")
    var goodsImage: String = ""
) {
    //转盘扇形上显示的文字
    val panelText: String
        get() = goodsName

    //下载后的奖品图片，不参与解析
    @Transient
    var bitmap: Bitmap? = null
}
