/*
 * Binds BaseGoodsItem entries into goods cards through BaseQuickAdapter with its load-more module
 * switched on. Each bind loads the cover with Glide and fills the title, coupon, earnings,
 * struck-through original price and current price through StringFormatUtil.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.StringFormatUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class CategoryGoodsAdapter : BaseQuickAdapter<BaseGoodsItem, RecyclerViewHolder>(R.layout.item_list_ali_goods),
    LoadMoreModule {

    private val imageSize: Float

    val pageHelper: PageHelper<BaseGoodsItem> = PageHelper.getInstance()

    init {
        // Load more fires automatically near the end, and also when the first page does not fill
        // the screen, so a short list still asks for the next page.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        // The title is formatted with a 14sp size in pixels, computed once here from the
        // application context rather than on every bind.
        imageSize = DimenUtils.sp2px(MyApp.getInstance() as Context, 14f)
    }

    override fun convert(holder: RecyclerViewHolder, entity: BaseGoodsItem) {
        // A coupon amount that is not numeric, an empty string included, becomes 0, and that hides
        // the coupon container below. For example, "5" shows its formatted value and keeps the
        // container visible.
        val couponMoney = entity.couponMoney.toFloatOrNull() ?: 0f
        val originalPriceStr = entity.originalPriceLabel
        val originalPrice = "¥${StringFormatUtil.formatNumber(entity.originalPrice)}"
        Glide.with(holder.itemView)
                .load(entity.coverUrl)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, imageSize)
        holder.containerView.findViewById<TextView>(R.id.couponMoney).text = "¥${StringFormatUtil.formatNumber(couponMoney)}"
        holder.containerView.findViewById<TextView>(R.id.earnings).text = "返 ¥${StringFormatUtil.formatNumber(entity.earnings)}"
        // The ¥-prefixed original price goes to lineThrough together with the entity's label.
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, originalPriceStr)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        holder.containerView.findViewById<FrameLayout>(R.id.couponMoneyContainer).visibility = if (couponMoney != 0f) View.VISIBLE else View.GONE
    }
}
