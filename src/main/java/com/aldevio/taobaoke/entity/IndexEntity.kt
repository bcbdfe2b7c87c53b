/*
 * Holds the home index response as read through Gson. It carries menu-item lists for banners,
 * activities, top entries and coupon stores, one nullable exclusive item, several goods lists, a
 * seckill object and an image string.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson matches each field by its SerializedName key, not its property name. For example,
 * activity_list fills buttonList and price fills lowerPriceGoodsList.
 */
data class IndexEntity(
    @SerializedName("banner_list")
    var bannerList: List<BaseMenuItem>,
    @SerializedName("activity_list")
    var buttonList: List<BaseMenuItem>,
    @SerializedName("top_list")
    var topList: List<BaseMenuItem>,
    @SerializedName("exclusive_list")
    var exclusiveList: BaseMenuItem?,
    @SerializedName("juan_store")
    var juanStoreList: List<BaseMenuItem>,
    @SerializedName("best_goods")
    var bestGoodsList: List<BaseGoodsItem>,
    @SerializedName("hot_goods")
    var hotGoodsList: List<BaseGoodsItem>,
    @SerializedName("rush_goods_2")
    var rushGoods2List: List<BaseGoodsItem>,
    @SerializedName("propaganda_img")
    var activityUrl: String = "",
    @SerializedName("seckill")
    var secKillGoodsList: SecKill,
    @SerializedName("quality_goods")
    var bestNewGoodsList: List<BaseGoodsItem>,
    @SerializedName("price")
    var lowerPriceGoodsList: List<BaseGoodsItem>,
    @SerializedName("high_yield")
    var highIncomeGoodsList: List<BaseGoodsItem>

)
