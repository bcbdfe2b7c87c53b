/*
 * Binds one product row of the order detail screen: the image via Glide, the name, the spec, the
 * quantity, and a price cell whose form depends on the adapter-wide modeOfPayment. bindData fills
 * the fixed fields after the base binding. It then chooses between the cash price TextView and the
 * coin ResizeDrawableTextView for that mode.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.OrderDetailGoodsOrderEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_order_detail_goods)
class OrderDetailGoodsAdapter : BaseAdapter<OrderDetailGoodsOrderEntity>() {

    /**
     * Shared by every row rather than read per item, so it must be set before rows bind, and a
     * change shows only on rows bound afterwards. The default of 1 gives the cash-price form.
     */
    var modeOfPayment = 1

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: OrderDetailGoodsOrderEntity
    ) {
        super.bindData(holder, position, entity)

        // Glide.with(itemView) ties the image request to the row's view, so the request follows
        // that view's lifecycle.
        Glide.with(holder.itemView).load(entity.goodsImage)
            .into(holder.containerView.findViewById<ImageView>(R.id.goodsImage))

        holder.containerView.findViewById<TextView>(R.id.goodsName).text = entity.goodsName
        holder.containerView.findViewById<TextView>(R.id.goodsSpec).text = entity.specDesc
        // A quantity of 2 shows as X2.
        holder.containerView.findViewById<TextView>(R.id.goodsQuantity).text = "X" + entity.quantity
        // Modes outside 1 to 5 match no branch, so the price cells keep whatever visibility and
        // text the layout or the holder's previous bind left. INVISIBLE rather than GONE keeps the
        // hidden cell's space, so the row does not shift between modes.
        when (modeOfPayment) {
            1, 2, 3 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsPrice).visibility =
                    View.VISIBLE

                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsPriceCoin).visibility =
                    View.INVISIBLE

                holder.containerView.findViewById<TextView>(R.id.goodsPrice).text =
                    "¥" + entity.price
            }

            4 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsPrice).visibility =
                    View.INVISIBLE

                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsPriceCoin).visibility =
                    View.VISIBLE

                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsPriceCoin).text =
                    entity.coin.toString()
            }
            5 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsPrice).visibility =
                    View.VISIBLE

                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsPriceCoin).visibility =
                    View.INVISIBLE

                holder.containerView.findViewById<TextView>(R.id.goodsPrice).text = "中奖商品免费"
            }
        }
    }
}
