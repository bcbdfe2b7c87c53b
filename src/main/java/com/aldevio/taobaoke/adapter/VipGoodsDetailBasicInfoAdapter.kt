/*
 * Binds one GoodsItem into the basic-info row of a goods detail screen, showing prices, earnings,
 * discount, title and a store label. The layout is named by the ItemView annotation. bindData
 * formats each value through StringFormatUtil or CommonUtil and writes it into a view looked up by
 * id.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.StringFormatUtil
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_vip_goods_detail_basic_info)
class VipGoodsDetailBasicInfoAdapter(context: Context) : BaseAdapter<GoodsItem>() {

    /**
     * Converted from 13 dip once, at construction, using the context passed in, then reused as a
     * float for every bound title.
     */
    private val goodsSourceImageSize =
        DimenUtils.dip2px(context, 13.0f).toFloat()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsItem) {
        super.bindData(holder, position, entity)
        // The yen sign is added before lineThrough, so the sign falls inside the struck-through
        // text.
        val originalPriceTxt = "¥${StringFormatUtil.formatNumber(entity.originalPrice)}"

        holder.containerView.findViewById<TextView>(R.id.currentPrice).text = StringFormatUtil.formatCurrentPrice(entity, 8)
        holder.containerView.findViewById<TextView>(R.id.earnings).text = "¥${StringFormatUtil.formatNumber(entity.earnings)}"
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text =
            StringFormatUtil.lineThrough(originalPriceTxt, "唯品会参考价")
        holder.containerView.findViewById<TextView>(R.id.discount).text =
            "唯品会${CommonUtil.formatDiscount(entity)}"
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatGoodsTitle(entity, goodsSourceImageSize)
        // The store name comes from storeInfo's storeName key. A null storeInfo and a missing key
        // both fall back to the same fixed self-operated label.
        holder.containerView.findViewById<BLTextView>(R.id.runWay).text = (entity.storeInfo?.let {
            if (it.has("storeName")) it.get("storeName").asString else "唯品自营"
        } ?: run { "唯品自营" })
    }
}
