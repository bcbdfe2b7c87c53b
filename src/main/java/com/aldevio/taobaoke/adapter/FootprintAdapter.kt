/*
 * Shows a paginated list of browsed goods, using one of two row layouts per item and an optional
 * delete-selection mode. The type delegate maps each item's goodsSource to the VIP or normal
 * layout, and convert routes the row to the matching binder using the same source check.
 * showDeleteChoiceButton sets sliding on every row and is reset whenever a new list is loaded.
 * Each checkbox shows the item's checked flag.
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
import com.aldevio.taobaoke.widget.SlidingLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLCheckBox
import com.noober.background.view.BLTextView

class FootprintAdapter : BaseDelegateMultiAdapter<GoodsItem, RecyclerViewHolder>(), LoadMoreModule {

    init {
        loadMoreModule.isAutoLoadMore = true
        // More pages are requested even when the first page does not fill the screen.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true

        setMultiTypeDelegate(object : BaseMultiTypeDelegate<GoodsItem>() {
            override fun getItemType(data: List<GoodsItem>, position: Int): Int {
                // Goods sources "4" and "6" use the VIP layout
                return when (data[position].goodsSource) {
                    "4", "6" -> GOODS_TYPE_VIP
                    else -> GOODS_TYPE_NORMAL
                }
            }
        })
        // Layouts are registered on the delegate set above; the calls are null-safe because
        // getMultiTypeDelegate returns a nullable delegate.
        this.getMultiTypeDelegate()
            ?.addItemType(GOODS_TYPE_VIP, R.layout.item_list_footprint_vip)
            ?.addItemType(GOODS_TYPE_NORMAL, R.layout.item_list_footprint_normal)
        // These three views send their clicks to the child-click listener.
        addChildClickViewIds(R.id.cbx, R.id.clickView, R.id.findSimilar)
    }

    companion object {
        const val GOODS_TYPE_VIP = 0
        const val GOODS_TYPE_NORMAL = 1
    }

    var showDeleteChoiceButton = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            notifyDataSetChanged()
        }

    /**
     * Icon size, 13sp converted to pixels, that is passed to formatGoodsTitle for each title.
     */
    private var imageSize = DimenUtils.sp2px(MyApp.getInstance(), 13F)
    val pageHelper: PageHelper<GoodsItem> = PageHelper.getInstance()

    override fun setList(list: Collection<GoodsItem>?) {
        // Reset before super.setList, so a newly loaded list always starts out of delete mode; if
        // the mode was on, the setter redraws the rows.
        showDeleteChoiceButton = false
        super.setList(list)
    }

    override fun convert(holder: RecyclerViewHolder, entity: GoodsItem) {
        holder.getView<SlidingLayout>(R.id.slidingLayout).isSliding = showDeleteChoiceButton
        holder.getView<BLCheckBox>(R.id.cbx).isChecked = entity.checked
        when (entity.goodsSource) {
            "4", "6" -> {
                // Rewrites source "4" to "6" on the item itself; the type delegate treats both the
                // same, so the layout does not change.
                entity.goodsSource = "6"
                bindDataOnVip(holder, entity)
            }

            else -> bindDataOnALi(holder, entity)

        }
    }

    private fun bindDataOnALi(holder: RecyclerViewHolder, item: GoodsItem) {
        // An empty or non-numeric couponMoney becomes 0, which hides the coupon container below.
        val couponMoneyValue = item.couponMoney.toFloatOrNull() ?: 0f
        val originalPriceText = item.originalPriceLabel
        val originalPrice = "¥" + StringFormatUtil.formatNumber(item.originalPrice)

        Glide.with(holder.itemView)
            .load(item.coverUrl)
            .into(holder.getView<ImageView>(R.id.image))

        holder.getView<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(item, imageSize)
        holder.getView<TextView>(R.id.couponMoney).text = "¥" + StringFormatUtil.formatNumber(couponMoneyValue)
        holder.getView<TextView>(R.id.earnings).text = "返 ¥" + StringFormatUtil.formatNumber(item.earnings)
        holder.getView<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, originalPriceText)

        holder.getView<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(item, 8)
        holder.getView<FrameLayout>(R.id.couponMoneyContainer).visibility =
            if (couponMoneyValue != 0f) View.VISIBLE else View.GONE
    }

    private fun bindDataOnVip(holder: RecyclerViewHolder, item: GoodsItem) {
        val originalPrice = "¥" + StringFormatUtil.formatNumber(item.originalPrice)

        Glide.with(holder.itemView)
            .load(item.coverUrl)
            .into(holder.getView<ImageView>(R.id.image))

        holder.getView<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(item, imageSize)

        holder.getView<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(item, 8)
        holder.getView<TextView>(R.id.originalPrice).text =
            StringFormatUtil.lineThrough(originalPrice, "唯品会参考价")

        holder.getView<TextView>(R.id.discount).text = "唯品会" + CommonUtil.formatDiscount(item)
        // Unlike the normal row, earnings are shown unformatted here.
        holder.getView<TextView>(R.id.cashBackMoney).text = "返 ¥${item.earnings}"
        // Falls back to the same default label when storeInfo is null or has no storeName key.
        holder.getView<BLTextView>(R.id.shopName).text = item.storeInfo?.let {
            if (it.has("storeName")) {
                it["storeName"].asString
            } else {
                "唯品自营"
            }
        } ?: "唯品自营"
    }
}
