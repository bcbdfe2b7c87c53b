/*
 * Fills each order row of a search result list from an OrderItem: product image through Glide, a
 * formatted title, order number, payment time, cost and earnings, then a status line. The status
 * line's text, color and settlement-time row depend on the order's status code. BaseAdapter,
 * driven by the ItemView annotation, supplies the layout and calls bindData for each row. Because
 * rows are recycled, every branch of the status switch sets the color and visibility again.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.StringFormatUtil
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_order)
class OrderSearchAdapter : BaseAdapter<OrderItem>() {

    /**
     * Status colors are opaque red, opaque dark gray, and the same dark gray at about half alpha
     * (0x80 of 0xFF) for the dimmed case.
     */
    private val statusTextColorRed = Color.parseColor("#FFB60000")
    private val statusTextColorBlack = Color.parseColor("#FF333333")
    private val statusTextColorGray = Color.parseColor("#80333333")

    init {
        // Registers the copy button for child clicks, so taps on it go to the base adapter's
        // child-click listener instead of the row click.
        addChildClickViewIds(R.id.copyOrderNo)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderItem) {
        super.bindData(holder, position, entity)

        val orderIdTV = holder.containerView.findViewById<ImageView>(R.id.copyOrderNo)
        // The order number is stored on the copy button's tag so a click handler that receives
        // only the view can tell which order it belongs to.
        orderIdTV.tag = entity.orderNo

        val image = holder.containerView.findViewById<ImageView>(R.id.image)
        Glide.with(holder.itemView)
            .load(entity.goodsImage)
            .into(image)

        val title = holder.containerView.findViewById<TextView>(R.id.title)
        title.text = StringFormatUtil.formatOrderTitle(entity)

        val orderId = holder.containerView.findViewById<TextView>(R.id.orderNo)
        orderId.text = "订单编号：" + entity.orderNo
        val createTime = holder.containerView.findViewById<TextView>(R.id.payTime)
        createTime.text = "付款时间：" + entity.createTime
        val cost = holder.containerView.findViewById<TextView>(R.id.costMoney)
        cost.text = StringFormatUtil.formatOrderMoney(entity.costMoney)
        val earnings = holder.containerView.findViewById<TextView>(R.id.earnings)
        earnings.text = StringFormatUtil.formatOrderMoney(entity.earnings)

        // Status is matched as a string. "13" hides the settlement line, while "12", "3" and every
        // other value show it and differ only in the status color.
        when (entity.status) {
            "12" -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status)
                    .setTextColor(statusTextColorRed)

                holder.containerView.findViewById<TextView>(R.id.settleTime).text =
                    "结算时间：" + entity.receiveTime
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.VISIBLE
            }
            "13" -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = "已失效"
                holder.containerView.findViewById<TextView>(R.id.status)
                    .setTextColor(statusTextColorGray)

                // This row is hidden only here, so the other branches must set it to VISIBLE
                // again, or a recycled row from a "13" order would stay hidden.
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.GONE
            }
            "3" -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status)
                    .setTextColor(statusTextColorBlack)

                holder.containerView.findViewById<TextView>(R.id.settleTime).text =
                    "结算时间：" + entity.receiveTime
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.VISIBLE
            }
            else -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status)
                    .setTextColor(statusTextColorBlack)
                holder.containerView.findViewById<TextView>(R.id.settleTime).text =
                    "结算时间：" + entity.receiveTime
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.VISIBLE
            }
        }
    }

}
