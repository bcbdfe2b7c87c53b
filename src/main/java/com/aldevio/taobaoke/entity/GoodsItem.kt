/*
 * Describes a product that extends BaseGoodsItem. The thirteen basic fields go to the base
 * constructor, and the picture lists, store, coupon link, favorite flag, link data and status
 * become mutable properties that Gson fills through @SerializedName. The two picture lists also
 * accept alternate JSON names. checked, showUpgradeVip and id are set only in code.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The first thirteen parameters pass to BaseGoodsItem in the same order. Each of the rest sets the
 * property with its name.
 */
open class GoodsItem(title: String,
                goodsSource: String = "6",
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
                linkArray: JsonObject?,
                status: Boolean,
                showUpgradeVip: Boolean = false) :
    BaseGoodsItem(
        title,
        goodsSource,
        coverUrl,
        originalPrice,
        currentPrice,
        shopName,
        cat,
        earnings,
        couponMoney,
        couponUseLimit,
        salesVolume,
        goodsId,
        discount) {

  /** 轮播图，也接收 small_images 字段 */
  @SerializedName(value = "goodsCarouselPictures", alternate = ["small_images"])
  var bannerList: List<String> = bannerList

  /**
   * If a JSON object has both goodsDetailPictures and pcDescContent, Gson keeps whichever it reads
   * last.
   */
  @SerializedName(value = "goodsDetailPictures", alternate = ["pcDescContent"])
  var detailList: List<String> = detailList

  var checked: Boolean = false

  /**
   * Kept as a raw JsonObject, so callers read its keys themselves.
   */
  @SerializedName("storeInfo") var storeInfo = storeInfo

  @SerializedName("coupon_share_url") var couponUrl = couponUrl

  /** 是否已收藏 */
  @SerializedName("is_collect") var isCollect = isCollect

  /**
   * This is the only nullable constructor value, so callers must handle a missing link_array.
   */
  @SerializedName("link_array") var linkArray = linkArray

  /** 辅助字段，是否显示升级VIP的提示 */
  var showUpgradeVip = showUpgradeVip

  @SerializedName("status") var status = status

  /**
   * Has no constructor parameter and starts empty until code assigns it.
   */
  var id = ""
}
