/*
 * Binds the basic-info row of an exchange goods detail: mode label, price or coin cost,
 * struck-through list price, name, spec and stock, all taken from the entity's first spec.
 * exchangeMode decides which of the two price views is shown, and changing it redraws every row.
 * When the entity has no spec, only the mode label and price-view visibility are set.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan

@ItemView(R.layout.item_list_exchange_goods_detail_basic_info)
class ExchangeGoodsDetailBasicInfoAdapter : BaseAdapter<ExchangeGoodsDetailEntity>() {

    init {
        // Registers the collect view so its clicks go to the adapter's child-click handling
        // instead of the row click.
        addChildClickViewIds(R.id.collect)
    }

    companion object {
        const val Coin = 1
        const val Cash = 2
        const val Award = 3
    }

    /**
     * Cash and Award are not told apart: both fall into the non-coin branch of bindData.
     */
    var exchangeMode = Coin
        set(value) {
            // Setting the same mode again returns early and skips a full redraw.
            if (field == value) {
                return
            }
            field = value
            notifyDataSetChanged()
        }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ExchangeGoodsDetailEntity) {
        // Any value other than Coin, including Cash, Award or an unknown int, gets the cash
        // presentation.
        when (exchangeMode) {
            Coin -> {
                holder.getView<TextView>(R.id.exchangeMode).text = "金币"
                holder.getView<TextView>(R.id.currentPrice).visibility = View.GONE
                holder.getView<ResizeDrawableTextView>(R.id.coin).visibility = View.VISIBLE
            }

            else -> {
                holder.getView<TextView>(R.id.exchangeMode).text = "现金"
                holder.getView<TextView>(R.id.currentPrice).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the coin view's space in the layout.
                holder.getView<ResizeDrawableTextView>(R.id.coin).visibility = View.INVISIBLE
            }
        }
        // The return comes after the mode branch, so visibility is still correct for an entity
        // without specs.
        if (entity.spec.isNullOrEmpty()) {
            return
        }
        val spec = entity.spec[0]
        val currentPrice = StringFormatUtil.formatNumber(spec.currentPrice)
        val originalPrice = StringFormatUtil.formatNumber(spec.originalPrice)
        holder.getView<TextView>(R.id.currentPrice).text = TextSpan("¥$currentPrice").first("¥").size(11)
        holder.getView<ResizeDrawableTextView>(R.id.coin).text = spec.coin.toString()
        // Strike-through covers only the price part, not the leading label text.
        holder.getView<TextView>(R.id.originalPrice).text =
            TextSpan("在售价¥$originalPrice").first("¥$originalPrice").lineThrough()
        holder.getView<TextView>(R.id.goodsName).text = entity.goodsName
        holder.getView<TextView>(R.id.address).text = "四川成都"
        holder.getView<TextView>(R.id.deliveryFee).text = "¥0.00"
        holder.getView<TextView>(R.id.spec).text = spec.describe
        holder.getView<TextView>(R.id.stock).text = spec.stock.toString()
    }
}
