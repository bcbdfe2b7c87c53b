/*
 * Binds each self-operated order to a list row. It picks a status label and up to three action
 * buttons from the order's numeric status, then fills in the image, name, quantity and a price
 * area whose form depends on the payment mode. Rows are recycled, so every status branch sets the
 * visibility of all three buttons, and convert resets the black button's colour first; without
 * that, state from a previously bound order would leak into the row. Each button's label changes
 * with the status, so a tap on it must be read together with item.status.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView

class SelfOperationOrderAdapter : BaseQuickAdapter<SelfOperationOrderEntity, RecyclerViewHolder>(R.layout.item_list_self_operation_order), LoadMoreModule {
    val pageHelper: PageHelper<SelfOperationOrderEntity> = PageHelper.getInstance()
    /**
     * These are the normal and greyed-out colours for the black-border button. The grey one is
     * applied only in statuses 2 and 4 when modeOfPayment is 5.
     */
    private val textColor = Color.parseColor("#333333")
    private val unEnableTextColor = Color.parseColor("#888888")

    init {
        // Load more fires on its own as the user nears the end of the list, and also when the
        // first page doesn't fill the screen.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        // Registers the three buttons so their taps go to the child-click listener instead of the
        // row click. One id can mean different actions: blackBorderBtn is cancel order at status 1
        // but view logistics at status 3.
        addChildClickViewIds(R.id.redBorderBtn, R.id.blackBorderBtn, R.id.secondBlackBorderBtn)
    }

    override fun convert(holder: RecyclerViewHolder, item: SelfOperationOrderEntity) {
        // Reset to the normal colour on every bind, so a grey colour left by a recycled status-2
        // or status-4 row doesn't carry over; only those two branches change it again.
        holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).setTextColor(textColor)
        // The when yields the status label text, and each branch also sets the buttons for that
        // status. For example, status 1 (awaiting payment) shows pay now in red and cancel order
        // in black, and hides the third button.
        val status = when (item.status) {
            1 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).text = "立即付款"
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "取消订单"
                "待付款"
            }
            2 -> {
                // For modeOfPayment 5, whose price area reads as a free prize item further down,
                // the refund button turns grey but stays visible and registered for clicks.
                if (item.modeOfPayment == 5) {
                    holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).setTextColor(unEnableTextColor)
                } else {
                    holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).setTextColor(textColor)
                }
                // At status 2 (awaiting shipment), only the black refund button is shown.
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "申请退款"
                "待发货"
            }
            3 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).text = "确认收货"
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "查看物流"
                "待收货"
            }
            4 -> {
                if (item.modeOfPayment == 5) {
                    holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).setTextColor(unEnableTextColor)
                } else {
                    holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).setTextColor(textColor)
                }
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                // Completed orders are the only status that shows all three buttons: buy again,
                // apply for refund and view logistics.
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "申请退款"
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).text = "查看物流"
                "已完成"
            }
            5 -> {
                // Setting isVisible to false hides the view as GONE, the same as isGone elsewhere.
                // The red button's text is not set here, so it keeps whatever the recycled row
                // held, unseen.
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = false
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "取消退款"
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).text = "查看退款"
                "退款中"
            }
            6 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "查看退款"
                "退款成功"
            }
            7 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "查看退款"
                "退款失败"
            }
            8 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isVisible = false
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isVisible = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                // At status 8 the black button carries only the cancelled label, yet a tap on it
                // still reaches the child-click listener.
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).text = "已取消"
                "交易关闭"
            }
            else -> {
                // Unknown statuses hide all buttons, so no action left over from a recycled row
                // stays reachable.
                holder.containerView.findViewById<BLTextView>(R.id.redBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.blackBorderBtn).isGone = true
                holder.containerView.findViewById<BLTextView>(R.id.secondBlackBorderBtn).isGone = true
                "未知状态"
            }
        }
        holder.containerView.findViewById<TextView>(R.id.status).text = status
        // Glide ties the request to the row view and shows the default goods image if loading
        // fails.
        Glide.with(holder.itemView)
                .load(item.goodsImage)
                .error(R.mipmap.ic_goods_detail_default_image)
                .into(holder.containerView.findViewById<ImageView>(R.id.goodsImage))
        holder.containerView.findViewById<TextView>(R.id.goodsName).text = item.goodsName
        holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).text = "¥${StringFormatUtil.formatNumber(item.totalAmount)}元"
        holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin).text = item.totalCoin.toString()
        // For example, quantity 3 renders as 共3件 (3 items in total).
        holder.containerView.findViewById<TextView>(R.id.quantity).text = "共${item.quantity}件"
        // Chooses which price view is shown. isInvisible keeps the hidden view's space, so the row
        // layout doesn't shift between payment modes.
        when (item.modeOfPayment) {
            // Mode 4 shows only the coin total.
            4 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).isInvisible = true
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin).isVisible = true
            }
            5 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).isVisible = true
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin).isInvisible = true
                // This overwrites the formatted amount set above, so it must stay after that
                // assignment.
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).text = "中奖商品免费"
            }
            else -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).isVisible = true
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin).isInvisible = true
            }
        }
    }
}
