/*
 * Renders a sticky footer bar for a goods detail screen with a buy button, a share button and a
 * collect toggle, all driven by one GoodsItem. onCreateLayoutHelper places the row in a
 * StickyLayoutHelper. bindData computes the savings amounts with BigDecimal and sets the collect
 * icon and selected state from entity.isCollect.
 */
package com.aldevio.taobaoke.adapter

import android.app.Activity

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.noober.background.view.BLTextView

import java.math.BigDecimal

@ItemView(R.layout.item_list_goods_detail_vip_footer)
class VipGoodsDetailFixBottomAdapter(private val attachActivity: Activity) : BaseAdapter<GoodsItem>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        // In vlayout, false sticks the item to the end of the list (the bottom) rather than the
        // start.
        return StickyLayoutHelper(false)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsItem) {
        super.bindData(holder, position, entity)

        val itemView = holder.itemView
        // The coupon amount is the original price minus the current price, and earnings are then
        // added. For example, original 99, current 79 and earnings 3.5 give a total of 23.5.
        val couponMoneyBigDecimal = BigDecimal(entity.originalPrice).subtract(BigDecimal(entity.currentPrice))
        val totalDiscount = couponMoneyBigDecimal.add(BigDecimal(entity.earnings))
        itemView.findViewById<BLTextView>(R.id.buyNowBtn).apply {
            // The newline splits the label from the amount. The savings substring is passed to
            // first before size and bold, so the styling targets that part.
            text = TextSpan("领券购买\n省 ¥$totalDiscount").first("省 ¥$totalDiscount").size(12).bold()
        }
        itemView.findViewById<BLTextView>(R.id.shareBtn).apply {
            val discount = BigDecimal(entity.earnings)
            text = TextSpan("立即分享\n赚 ¥${discount}").first("赚 ¥$discount").size(12).bold()
        }

        // Both branches set collectBtn's selected state as well as picking the icon, so a rebound
        // row never keeps the previous item's state.
        val collectImage =  if (entity.isCollect) {
            itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = true
            R.mipmap.ic_goods_detail_vip_collect_checked
        } else {
            itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = false
            R.mipmap.ic_goods_detail_collect_normal
        }
        val collectDrawable = ImageUtils.getDrawable(attachActivity, collectImage)
        // The drawable goes in the top slot, the second argument, so the icon sits above the
        // button text at its intrinsic size.
        itemView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).setCompoundDrawablesWithIntrinsicBounds(null, collectDrawable, null, null)

    }
}
