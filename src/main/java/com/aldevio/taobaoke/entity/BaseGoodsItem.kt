/*
 * Gson model of one goods listing that lets feeds with different key names fill the same
 * properties, such as "goodsName" or "title" into title. Each property lists one primary key and,
 * for most, alternate keys. The class is open and derives a reference-price label from the source
 * code in goodsSource.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * Only cat has a default, so code that builds an item directly must pass every other property.
 */
open class BaseGoodsItem(
    @SerializedName(value = "title", alternate = arrayOf("goodsName")) open var title: String,//商品标题
    @SerializedName(value = "type", alternate = arrayOf("user_type")) var goodsSource: String,//商品来源
    @SerializedName(value = "pict_url", alternate = arrayOf("goodsThumbUrl")) var coverUrl: String,//封面图
    @SerializedName(value = "price", alternate = arrayOf("marketPrice", "original_price", "reserve_price")) var originalPrice: String,//原价
    @SerializedName(value = "quanhou_price", alternate = arrayOf("vipPrice")) var currentPrice: String,//券后价
    @SerializedName(value = "shop_title") var shopName: String,//店铺名
    @SerializedName(value = "cat") var cat: String = "",//类别
    @SerializedName(value = "earnings", alternate = arrayOf("commission", "forecast_earnings")) var earnings: String,//预估赚
    @SerializedName(value = "coupon_money", alternate = arrayOf("coupon_amount")) var couponMoney: String,//优惠卷
    @SerializedName(value = "coupon_info") var couponUseLimit: String,//优惠卷使用提示
    @SerializedName(value = "volume", alternate = arrayOf("monthly_sales")) var salesVolume: String,//销量
    @SerializedName(value = "item_id", alternate = arrayOf("goodsId")) var goodsId: String,//商品id
    @SerializedName(value = "discount") var discount: String//折扣
){
    /**
     * 商品原价标签
     */
    val originalPriceLabel: String get() {
        // Known source codes "1", "2", "3" and "6" pick their own labels. Any other value,
        // including an empty string, falls back to the last label.
        return when(goodsSource){
            "1" -> "天猫参考价"
            "2" -> "京东参考价"
            "3" -> "拼多多参考价"
            "6" -> "唯品会参考价"
            else -> "淘宝参考价"
        }
    }
}
