package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * 幸运大转盘
 */
data class RotateWheelData(
    //转盘上的奖品
    @SerializedName("list")
    var rotateWheel: MutableList<RotateEntity> = mutableListOf(),
    //每次抽奖消耗的金币
    @SerializedName("cost")
    var perCostGame: Int = 0,
    //滚动显示的中奖信息
    @SerializedName("awards")
    var awards: List<String> = listOf()
)
