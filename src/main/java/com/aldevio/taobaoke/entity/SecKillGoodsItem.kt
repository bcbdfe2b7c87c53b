/*
 * Holds one flash-sale goods item parsed from JSON by Gson, renaming keys such as quanhou_price to
 * currentPrice and pict_url to coverUrl.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Prices, coupon money and earnings are kept as strings, while the coupon total and remaining
 * counts are integers.
 */
data class SecKillGoodsItem(
    @SerializedName("title")
    var goodsName: String,
    @SerializedName("item_id")
    var goodsId: String,
    @SerializedName("pict_url")
    var coverUrl: String,
    @SerializedName("quanhou_price")
    var currentPrice: String,
    @SerializedName("price")
    var originalPrice: String,
    @SerializedName("coupon_money")
    var couponMoney: String,
    @SerializedName("coupon_info")
    var couponUseLimit: String = "",
    @SerializedName("earnings")
    var earnings: String,
    @SerializedName("coupon_total_count")
    var couponTotalCount: Int,
    @SerializedName("coupon_remain_count")
    var couponRemainCount: Int,
    @SerializedName("label")
    var label: String,
    @SerializedName("is_rob")
    var isRob: Boolean //是否抢完
)
