/*
 * Shows one row per DeliveryInfoEntity with the goods image, the carrier and tracking number, the
 * shipping address and a status label. The copy button is registered for child clicks in init, so
 * taps on it reach the adapter's child-click listener.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.DeliveryInfoEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_watch_delivery_info_goods)
class WatchDeliveryInfoGoodsAdapter : BaseAdapter<DeliveryInfoEntity>() {

    init {
        addChildClickViewIds(R.id.copyBtn)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: DeliveryInfoEntity) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity.goodsImage).into(holder.containerView.findViewById<ImageView>(R.id.goodsImage))

        // Carrier and number are joined by a colon; for example, carrier A with number 123 shows
        // as A:123.
        holder.containerView.findViewById<TextView>(R.id.deliveryInfo).text = "${entity.deliveryCompany}:${entity.deliveryNo}"
        holder.containerView.findViewById<TextView>(R.id.shippingAddress).text = entity.shippingAddress

        // Statuses 2 through 7 each get their own label. Any other value, such as 0, 1 or an
        // unknown code, shows the cancelled-order label.
        holder.containerView.findViewById<TextView>(R.id.statusTxt).text = when (entity.status) {
            2 -> "已付款"
            3 -> "已发货"
            4 -> "已收货"
            5 -> "退款中"
            6 -> "退款成功"
            7 -> "退款失败"
            else -> "取消订单"
        }
    }

}
