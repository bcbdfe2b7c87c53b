/*
 * Lays out recommended goods as a two-column vlayout grid of cards. Each card loads its cover
 * through one shared corner transform and shows the title, prices, earnings and a coupon badge.
 * The badge is hidden when the coupon amount is zero or cannot be parsed. Tapping a card starts
 * another instance of the context's own class, carrying the tapped item's goodsId as an extra.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.CornerTransform
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_goods_detail_guess_love)
class GoodsDetailGuessLoveAdapter(val context: Context) : BaseAdapter<BaseGoodsItem>() {
    /**
     * Built once per adapter and reused by every bind, with a radius of 6dp converted to pixels.
     */
    private val cornerTransform = CornerTransform(context, DimenUtils.dip2px(context, 6f).toFloat())
    private var goodsSourceImageSize: Float = 0f

    init {
        // This is 13sp in pixels, handed to formatGoodsTitle on each bind.
        goodsSourceImageSize = DimenUtils.sp2px(context, 13F).toFloat()
        //只有左上角和右上角又圆角
        cornerTransform.setExceptCorner(false, false, true, true)
        setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position]
            val intent = Intent(context, context::class.java)
            intent.putExtra("goodsId", item.goodsId)
            (context as? BaseActivity)?.startActivityWithAnimation(intent)
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        val layoutHelper = GridLayoutHelper(2)
        // With auto expand off, a lone item in the last row keeps half width instead of stretching
        // across both columns.
        layoutHelper.setAutoExpand(false)
        //item之间的间距
        layoutHelper.setGap(DimenUtils.dip2px(context, 11f))
        layoutHelper.setMarginLeft(DimenUtils.dip2px(context, 13f))
        layoutHelper.setMarginRight(DimenUtils.dip2px(context, 13f))
        layoutHelper.setMarginBottom(DimenUtils.dip2px(context, 13f))
        return layoutHelper
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BaseGoodsItem) {
        super.bindData(holder, position, entity)

        val couponMoneyValue = entity.couponMoney.toFloatOrNull()
        // Empty or non-numeric coupon text parses to null and is treated as 0, which later hides
        // the coupon badge. For example, "" gives 0 and GONE, while "3" keeps the badge visible.
        val couponMoney = couponMoneyValue ?: 0F
        val originalPriceLabel = entity.originalPriceLabel
        val originPrice = "¥${StringFormatUtil.formatNumber(entity.originalPrice)}"

        //显示商品主图
        Glide.with(holder.itemView).load(entity.coverUrl).transform(cornerTransform).skipMemoryCache(true).into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, goodsSourceImageSize)
        holder.containerView.findViewById<TextView>(R.id.couponMoney).text = "¥${StringFormatUtil.formatNumber(couponMoney)}"
        //显示商品补贴金额
        val textEarnings = "返 ¥${StringFormatUtil.formatNumber(entity.earnings)}"
        holder.containerView.findViewById<TextView>(R.id.earnings).text = textEarnings
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originPrice, originalPriceLabel)
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        holder.containerView.findViewById<FrameLayout>(R.id.couponMoneyContainer).visibility = if (couponMoney != 0F) View.VISIBLE else View.GONE
    }
}
