/*
 * Models the detail view of a goods item for Gson. The constructor hands its first twenty
 * arguments to GoodsItem and keeps the remaining twelve as annotated properties. Those cover shop
 * links, the shop's three ratings, a start and end time, and two lists of related goods.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

open class GoodsDetailItem(
        title: String,
        goodsSource: String,
        coverUrl: String,
        originalPrice: String,
        currentPrice: String,
        shopName: String,
        cat: String,
        earnings: String,
        couponMoney: String,
        couponUseLimit: String,
        salesVolume: String,
        goodsId: String,
        discount: String,
        bannerList: List<String>,
        detailList: List<String>,
        storeInfo: JsonObject,
        couponUrl: String,
        isCollect: Boolean,
        linkArray: JsonObject,
        status: Boolean,
        allSellAmount: String,
        shopIcon: String,
        shopUrl: String,
        tkl: String,
        goodsUrl: String,
        goodsDescScore: String,
        shopServiceScore: String,
        shopExpressScore: String,
        startTime: PhpTimeStamp?,
        endTime: PhpTimeStamp?,
        similarGoodsList: List<BaseGoodsItem>,
        hotGoodsList: List<BaseGoodsItem>
) : GoodsItem(title, goodsSource, coverUrl, originalPrice, currentPrice, shopName, cat, earnings, couponMoney, couponUseLimit,
        salesVolume, goodsId, discount, bannerList, detailList, storeInfo, couponUrl, isCollect, linkArray, status) {

    /**
     * Filled from the all_sell_count key, so the JSON name differs from the property name.
     */
    @SerializedName("all_sell_count")
    var allSellAmount: String = allSellAmount

    @SerializedName("shop_icon")
    var shopIcon: String = shopIcon//店铺图标

    @SerializedName("shop_url")
    var shopUrl: String = shopUrl//店铺地址

    @SerializedName("tkl")
    var tkl: String = tkl// 淘宝口令

    @SerializedName("taobao_item_url")
    var goodsUrl: String = goodsUrl//宝贝地址

    /**
     * The three scores come from the generic keys score1, score2 and score3, and are held as
     * strings.
     */
    @SerializedName("score1")
    var goodsDescScore: String = goodsDescScore //描述相符

    @SerializedName("score2")
    var shopServiceScore: String = shopServiceScore //卖家服务

    @SerializedName("score3")
    var shopExpressScore: String = shopExpressScore //物流速度

    /**
     * Read-only and nullable, so an item may have no start or end time.
     */
    @SerializedName("start_time")
    val startTime: PhpTimeStamp? = startTime

    @SerializedName("end_time")
    val endTime: PhpTimeStamp? = endTime

    /**
     * Gson fills this list from either smilar_goods or recommend_list; if both keys appear, the
     * one read last wins.
     */
    @SerializedName(
            value = "smilar_goods",
            alternate = ["recommend_list"]
    )
    var similarGoodsList: List<BaseGoodsItem> = similarGoodsList

    @SerializedName("today_hot_goods")
    var hotGoodsList: List<BaseGoodsItem> = hotGoodsList


}
