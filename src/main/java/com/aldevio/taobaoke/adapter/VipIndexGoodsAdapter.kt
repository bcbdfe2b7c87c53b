/*
 * Feeds a paged, endlessly scrolling product list through BaseQuickAdapter. convert fills one card
 * per GoodsItem: the cover via Glide, the title, prices, discount, cashback and store name. The
 * init block switches LoadMoreModule to load automatically, and to load even when the first page
 * does not fill the screen. pageHelper is exposed as a public field.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.StringFormatUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView

class VipIndexGoodsAdapter : BaseQuickAdapter<GoodsItem, RecyclerViewHolder>(R.layout.item_list_vip), LoadMoreModule {

    val pageHelper = PageHelper.getInstance<GoodsItem>()

    /**
     * The icon size for the title is converted from 14 sp once, using the application instance
     * rather than the adapter's context, so it is ready at construction.
     */
    private val imageSize = DimenUtils.sp2px(MyApp.getInstance(), 14f)

    init {
        // With auto load more on, the load-more listener fires when the end of the list is
        // reached, without waiting for a tap.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
    }

    override fun convert(holder: RecyclerViewHolder, entity: GoodsItem) {
        val originalPriceTxt = "¥${StringFormatUtil.formatNumber(entity.originalPrice)}"

        // Writes goodsSource onto the entity before any formatting, so formatGoodsTitle and any
        // later reader of this item see the value "6".
        entity.goodsSource = "6"

        Glide.with(context).load(entity.coverUrl).into(holder.containerView.findViewById<ImageView>(R.id.image))

        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, imageSize)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPriceTxt, "唯品会参考价")
        holder.containerView.findViewById<TextView>(R.id.discount).text = "唯品会" + CommonUtil.formatDiscount(entity)
        // Unlike the price fields, earnings is shown as is, without going through formatNumber.
        holder.containerView.findViewById<TextView>(R.id.cashBackMoney).text = "返 ¥${entity.earnings}"
        holder.containerView.findViewById<BLTextView>(R.id.shopName).text = (entity.storeInfo?.let {
            if (it.has("storeName")) it.get("storeName").asString else "唯品自营"
        } ?: run { "唯品自营" })
    }

}
