/*
 * Holds the data for sharing a product: QR image, TKL, title, price and recommendation texts,
 * earnings, link, invite code and images, read by Gson from snake_case keys.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

/**
 * priceText accepts either wenan_title or price. qrUrl and smallImages use CheckStringValue where
 * the other fields are plain strings.
 */
data class GoodsShareInfoEntity(
    /** 二维码图片链接 */
    @SerializedName("pic_url") val qrUrl: CheckStringValue,
    /** TKL */
    @SerializedName("tkl") val tkl: String,
    /** 商品标题 */
    @SerializedName("goods_title") val goodsTitle: String,
    /** 价格文字 */
    @SerializedName(value = "wenan_title", alternate = ["price"]) val priceText: String,
    /** 推荐语 */
    @SerializedName("wenan_desc") val recommendText: String,
    /** 收益 */
    @SerializedName("earnings") val earnings: String,
    /** 商品链接 */
    @SerializedName("item_url") val goodsUrl: String,
    /** 邀请码 */
    @SerializedName("invite_code") val inviteCode: String,
    /** 商品图片 */
    @SerializedName("small_images") val smallImages: List<CheckStringValue>
)
