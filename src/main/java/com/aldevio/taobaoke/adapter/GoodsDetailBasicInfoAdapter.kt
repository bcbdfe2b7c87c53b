/*
 * Fills the basic-info block of a goods detail page from one `GoodsDetailItem`. It shows the
 * current price, earnings, struck-through original price with its label, the sales count and the
 * title. The title's source icon is sized from 14sp, and that size is fixed when the adapter is
 * built.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.widget.TextView

import cn.tseeey.justtext.JustTextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.StringFormatUtil

/**
 *
 * 功能描述：商品详情中的基本信息适配器
 */
@ItemView(R.layout.item_list_goods_detail_basic_info)
class GoodsDetailBasicInfoAdapter(context: Context) :
    BaseAdapter<GoodsDetailItem>() {

    /**
     * Turned into pixels once, using the constructor context, and reused on every bind.
     */
    private var goodsSourceImageSize = DimenUtils.sp2px(context, 14f)
    /**
     * Each bind sets every text field again from `entity`, so a recycled holder keeps no values
     * from an earlier item.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailItem) {
        super.bindData(holder, position, entity)

        // 原价
        val originalPrice = "¥" + StringFormatUtil.formatNumber(entity.originalPrice)
        // Passed with the "¥"-prefixed price to `lineThrough`, which builds the struck-through
        // original-price text.
        val originalPriceLabel = entity.originalPriceLabel
        // 现价
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        // 返现 金额
        holder.containerView.findViewById<TextView>(R.id.earnings).text = "¥" + StringFormatUtil.formatNumber(entity.earnings)
        //原价，加删除线
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text = StringFormatUtil.lineThrough(originalPrice, originalPriceLabel)
        //销量
        holder.containerView.findViewById<TextView>(R.id.salesVolume).text = "已售${entity.salesVolume}件"


        holder.containerView.findViewById<JustTextView>(R.id.title).text =
            StringFormatUtil.formatGoodsTitle(
                entity,
                goodsSourceImageSize)


    }
}
