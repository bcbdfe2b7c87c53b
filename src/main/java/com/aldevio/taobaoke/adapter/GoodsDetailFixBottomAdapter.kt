/*
 * Binds the sticky footer of the goods detail page. It holds a get-coupon button showing the total
 * saving, a share button showing earnings, and a collect toggle whose icon and selected state
 * follow isCollect.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.noober.background.view.BLTextView
import java.math.BigDecimal

@ItemView(R.layout.item_list_goods_detail_footer)
class GoodsDetailFixBottomAdapter : BaseAdapter<GoodsDetailItem>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Passing false makes vlayout stick this block to the bottom edge instead of the top.
        return StickyLayoutHelper(false)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailItem) {
        super.bindData(holder, position, entity)

        val couponMoneyBigDecimal = BigDecimal(entity.couponMoney)
        val earningsBigDecimal = BigDecimal(entity.earnings)
        // The saving on the coupon button is the coupon amount plus earnings, summed as BigDecimal
        // and printed with its toString.
        val couponEarningsBigDecimal = couponMoneyBigDecimal.add(earningsBigDecimal)
        val earningsMoney = BigDecimal(entity.earnings)

        // Both branches set isSelected because footer views are recycled, and a stale selected
        // state would otherwise survive a rebind.
        val imageId = if (entity.isCollect) {
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = true
            R.mipmap.ic_goods_detail_collect_checked
        } else {
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = false
            R.mipmap.ic_goods_detail_collect_normal

        }
        val image = ImageUtils.getDrawable(MyApp.getInstance(), imageId)
        holder.containerView.findViewById<BLTextView>(R.id.getCouponBtn).text = TextSpan("领券购买\n省 ¥$couponEarningsBigDecimal").first("省 ¥$couponEarningsBigDecimal").size(12).bold()
        holder.containerView.findViewById<BLTextView>(R.id.shareBtn).text = TextSpan("立即分享\n赚 ¥${earningsMoney}").first("赚 ¥${earningsMoney}").size(12).bold()

        // The icon goes in the top slot, above the button text, at its intrinsic size.
        holder.containerView.findViewById<ResizeDrawableTextView>(R.id.collectBtn).setCompoundDrawablesWithIntrinsicBounds(null, image, null, null)
    }
}
