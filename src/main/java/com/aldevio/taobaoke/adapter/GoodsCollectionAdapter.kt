/*
 * Shows a list of saved goods in one of two row layouts, picked by `goodsSource`: the codes "4"
 * and "6" use the VIP layout and every other code uses the normal layout. The same source check
 * decides the layout type in the `init` delegate and the bind method in `convert`, so the views
 * that are looked up always exist in the inflated layout. `showDeleteChoiceButton` is shared state
 * for the whole list: changing it redraws every row and opens or closes each row's sliding delete
 * area. New data from `setList` always starts with that mode off.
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

/**
 *
 * 功能描述：收藏列表适配器
 */
class GoodsCollectionAdapter : BaseDelegateMultiAdapter<GoodsItem, RecyclerViewHolder>(), LoadMoreModule {

    /**
     * Pixel size made from 13sp with the application context, worked out once and passed to
     * `formatGoodsTitle` for both layouts.
     */
    private var imageSize = DimenUtils.sp2px(MyApp.instance, 13f)

    /**
     * 隐藏/显示删除选择按钮，显示为true，隐藏为false
     */
    var showDeleteChoiceButton = false
        set(value) {
            // Returning early on an unchanged value avoids a full `notifyDataSetChanged` rebind
            // when callers set the same state again.
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    /**
     * 设置新数据时先隐藏删除选择按钮
     */
    override fun setList(list: Collection<GoodsItem>?) {
        // Runs before `super.setList`, so a fresh list never shows the delete mode left over from
        // the old one; if the mode was on, the setter's refresh and then setList's refresh both
        // run.
        showDeleteChoiceButton = false
        super.setList(list)
    }

    companion object {
        const val GOODS_TYPE_VIP = 0
        const val GOODS_TYPE_NORMAL = 1
    }

    /**
     * Rows are recycled, so the sliding state and the checkbox state are set on every bind from
     * the shared flag and `entity.checked` rather than left from an earlier item.
     */
    override fun convert(holder: RecyclerViewHolder, entity: GoodsItem) {
        val slidingLayout = holder.containerView.findViewById<SlidingLayout>(R.id.slidingLayout)
        slidingLayout.isSliding = showDeleteChoiceButton

        val itemView = holder.containerView.findViewById<BLCheckBox>(R.id.deleteCheckBox)
        itemView.isChecked = entity.checked

        // Must match the source codes in `getItemType`, or a binder would look up views missing
        // from the layout that was inflated.
        when (entity.goodsSource) {
            "4", "6" -> {
                // Changes the entity itself so a "4" item is stored as "6" afterwards; it still
                // maps to `GOODS_TYPE_VIP` on later passes.
                entity.goodsSource = "6"
                bindDataOnVip(holder, entity)
            }
            else -> bindDataOnALi(holder, entity)
        }
    }

    private fun bindDataOnALi(holder: RecyclerViewHolder, entity: GoodsItem) {
        val couponMoney = entity.couponMoney.toFloatOrNull() ?: 0f
        val originalPriceLabel = entity.originalPriceLabel
        val originalPrice = "¥" + StringFormatUtil.formatNumber(entity.originalPrice)

        Glide.with(holder.itemView)
            .load(entity.coverUrl)
            .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(
            entity,
            imageSize
        )
        holder.containerView.findViewById<TextView>(R.id.couponMoney).text = "¥" + StringFormatUtil.formatNumber(couponMoney)
        holder.containerView.findViewById<TextView>(R.id.earnings).text = "返 ¥" + StringFormatUtil.formatNumber(entity.earnings)
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, originalPriceLabel)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        // Zero coupon, whether real or from a failed parse, sets GONE rather than INVISIBLE, so
        // the block takes no space; "5" gives 5f and VISIBLE.
        holder.containerView.findViewById<FrameLayout>(R.id.couponMoneyContainer).visibility = if (couponMoney == 0f) View.GONE else View.VISIBLE
    }

    private fun bindDataOnVip(holder: RecyclerViewHolder, entity: GoodsItem) {
        val originalPrice = "¥" + StringFormatUtil.formatNumber(entity.originalPrice)

        Glide.with(holder.itemView)
            .load(entity.coverUrl)
            .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(
            entity,
            imageSize
        )
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, "唯品会参考价")
        holder.containerView.findViewById<TextView>(R.id.discount).text = "唯品会" + CommonUtil.formatDiscount(entity)
        // Unlike the normal layout, the earnings value is appended as it stands, without
        // `formatNumber`.
        holder.containerView.findViewById<TextView>(R.id.cashBackMoney).text = "返 ¥" + entity.earnings
        // Uses "storeName" from the `storeInfo` JSON object only when that key exists; a null
        // `storeInfo` or a missing key shows "唯品自营".
        holder.containerView.findViewById<BLTextView>(R.id.shopName).text =
            entity.storeInfo?.takeIf { it.has("storeName") }?.get("storeName")?.asString ?: "唯品自营"

    }


    /**
     * 分页帮助类
     */
    val pageHelper: PageHelper<GoodsItem> = PageHelper.getInstance()

    init {
        /** LoadMore模块 */
        loadMoreModule.isAutoLoadMore = true
        // Load-more may fire even when the first page does not fill the screen, so short first
        // pages still ask for the next page.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        /**设置不同类型的ItemView提供者*/
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<GoodsItem>() {
            // Reads only `goodsSource`, so an item's layout is fixed by its source code: "4"/"6"
            // give 0 and anything else gives 1.
            override fun getItemType(data: List<GoodsItem>, position: Int): Int =
                when (data[position].goodsSource) {
                    "4", "6" -> GOODS_TYPE_VIP
                    else -> GOODS_TYPE_NORMAL
                }
        })

        /**为列表展示绑定布局*/
        getMultiTypeDelegate()?.addItemType(GOODS_TYPE_VIP, R.layout.item_list_collect_vip)
            ?.addItemType(GOODS_TYPE_NORMAL, R.layout.item_list_collect_normal)

        // Taps on the delete checkbox and the click area are reported through the adapter's
        // child-click listener, not the row click listener.
        addChildClickViewIds(R.id.deleteCheckBox, R.id.clickView)
    }
}
