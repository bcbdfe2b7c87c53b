/*
 * Shows search results in a paged list with two row layouts chosen by goodsSource: "4" and "6" use
 * the VIP layout, and every other value uses the Ali-goods layout. convert then picks a binder by
 * a narrower test, so only "6" rows go through bindDataOnVip, and a "4" row gets the VIP layout
 * but is filled by bindDataOnALi. Both binders load the cover through Glide and format the title
 * and current price the same way. They differ in the coupon, discount, cash-back and shop fields.
 * Load-more triggers automatically, even when the first page does not fill the screen.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.FrameLayout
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
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView

class SearchGoodsAdapter : BaseDelegateMultiAdapter<GoodsItem, RecyclerViewHolder>(), LoadMoreModule {

    companion object {
        const val GOODS_TYPE_VIP = 0  //唯品会商品
        const val GOODS_TYPE_NORMAL = 1 //阿里系商品
    }

    /**
     * 14sp is converted to pixels once with the application context, then passed to
     * formatGoodsTitle for every row.
     */
    private var imageSize = DimenUtils.sp2px(MyApp.getInstance(), 14f)

    init {
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<GoodsItem>() {
            override fun getItemType(data: List<GoodsItem>, position: Int): Int {
                val isVip = when (data[position].goodsSource) {
                    "4", "6" -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
                return if (isVip) {
                    GOODS_TYPE_VIP
                } else GOODS_TYPE_NORMAL
            }
        })

        getMultiTypeDelegate()
                ?.addItemType(
                        GOODS_TYPE_VIP,
                        R.layout.item_list_vip
                )
                ?.addItemType(
                        GOODS_TYPE_NORMAL,
                        R.layout.item_list_ali_goods
                )

    }

    val pageHelper = PageHelper.getInstance<GoodsItem>()

    override fun convert(holder: RecyclerViewHolder, entity: GoodsItem) {
        if (entity.goodsSource == "6") {
            bindDataOnVip(holder, entity)
        } else {
            bindDataOnALi(holder, entity)
        }
    }

    private fun bindDataOnALi(holder: RecyclerViewHolder, entity: GoodsItem) {
        // A missing or unparseable couponMoney becomes 0; for example, "5" gives 5f and "" or
        // "abc" gives 0f. The zero value hides the coupon box at the end of this method.
        val couponMoney = entity.couponMoney.toFloatOrNull() ?: 0f
        val originalPriceLabel = entity.originalPriceLabel
        val originalPrice = "¥" + StringFormatUtil.formatNumber(entity.originalPrice)
        Glide.with(holder.itemView).load(entity.coverUrl)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, imageSize)
        holder.containerView.findViewById<TextView>(R.id.couponMoney).text = "¥" + StringFormatUtil.formatNumber(couponMoney)
        holder.containerView.findViewById<TextView>(R.id.earnings).text = "返 ¥" + StringFormatUtil.formatNumber(entity.earnings)

        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, originalPriceLabel)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)

        val couponMoneyContainer = holder.containerView.findViewById<FrameLayout>(R.id.couponMoneyContainer)
        // Set on every bind because rows are recycled: a 0f coupon hides the whole container, and
        // any other value shows it.
        couponMoneyContainer.visibility = if (couponMoney == 0f) View.GONE else View.VISIBLE
    }

    private fun bindDataOnVip(holder: RecyclerViewHolder, entity: GoodsItem) {
        val originalPrice = "¥" + StringFormatUtil.formatNumber(entity.originalPrice)
        Glide.with(holder.itemView).load(entity.coverUrl)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, imageSize)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        //唯品会有品牌价 需要显示原价
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, "唯品会参考价")
        holder.containerView.findViewById<TextView>(R.id.discount).text = "唯品会" + CommonUtil.formatDiscount(entity)
        // earnings is appended as it stands here, without the formatNumber call used for the Ali
        // rows.
        holder.containerView.findViewById<TextView>(R.id.cashBackMoney).text = "返 ¥" + entity.earnings


        val shopNameTextView = holder.containerView.findViewById<BLTextView>(R.id.shopName)
        var shopName = "唯品自营"
        // Falls back to the default label when storeInfo is null, has no storeName key, or the
        // value read for it is null.
        entity.storeInfo?.let {
            shopName = (if (it.has("storeName")) it.get("storeName").asString else "唯品自营") ?: "唯品自营"
        }
        shopNameTextView.text = shopName
    }
}
