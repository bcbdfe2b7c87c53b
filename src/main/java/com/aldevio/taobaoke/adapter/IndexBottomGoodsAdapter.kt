/*
 * Binds each goods card in the home bottom list: cover image, a title span sized by imageSize,
 * coupon amount, rebate, a struck-through reference price and the current price. Number formatting
 * and the spans come from StringFormatUtil. The image size is fixed once at 14 sp, converted to
 * pixels.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.StringFormatUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 首页底部商品列表 Adapter
 */
class IndexBottomGoodsAdapter :
    BaseQuickAdapter<BaseGoodsItem, RecyclerViewHolder>(R.layout.item_list_ali_goods) {

    private var imageSize = DimenUtils.sp2px(
        MyApp.getInstance(),
        14f
    )

    override fun convert(holder: RecyclerViewHolder, item: BaseGoodsItem) {
        // A missing or non-numeric couponMoney becomes 0. For example, "abc" is shown as ¥
        // followed by the formatted value of 0.
        val couponMoney = item?.couponMoney?.toFloatOrNull() ?: 0f
        var originalPrice = "\u00a5${StringFormatUtil.formatNumber(item.originalPrice)}"
        with(holder.containerView) {
            Glide.with(holder.itemView)
                .load(item.coverUrl)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.title).text =
                StringFormatUtil.formatGoodsTitle(item, imageSize)
            findViewById<TextView>(R.id.couponMoney).text =
                "\u00a5${StringFormatUtil.formatNumber(couponMoney)}"
            findViewById<TextView>(R.id.earnings).text =
                "返 \u00a5${StringFormatUtil.formatNumber(item.earnings)}"
            // The price with its ¥ prefix is passed, together with its label, to lineThrough,
            // which builds the struck-through text.
            findViewById<TextView>(R.id.originalPrice).text =
                StringFormatUtil.lineThrough(originalPrice, "淘宝参考价")
            findViewById<TextView>(R.id.currentPrice).text =
                StringFormatUtil.formatCurrentPrice(item, 8)
        }
    }

}
