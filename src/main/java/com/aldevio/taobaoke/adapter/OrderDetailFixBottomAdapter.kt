/*
 * Binds the sticky bottom action bar of the order detail screen: an OrderDetailEntity's status
 * decides which of three buttons show and what they read, and modeOfPayment 5 greys the refund
 * label. onCreateLayoutHelper gives the bar its sticky vlayout placement, and init registers the
 * three button ids for child clicks. bindData rewrites the buttons on each bind, after the base
 * class has done its own binding. Every status branch sets the visibility of all three buttons, so
 * a recycled holder never shows a button left over from an earlier status.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_order_detail_fix_bottom)
class OrderDetailFixBottomAdapter(private val context: Context) : BaseAdapter<OrderDetailEntity>() {

    /**
     * Parsed once when the adapter is built and reused on every bind; this is the normal label
     * colour, applied to grayBorderBtn at the start of bindData.
     */
    private val textColor = Color.parseColor("#333333")
    /**
     * Used only on grayBorderBtn, and only in statuses 2 and 4 when modeOfPayment is 5.
     */
    private val unEnableTextColor = Color.parseColor("#888888")

    init {
        // The same three ids serve every status with different labels, so an id alone does not say
        // which action was tapped: grayBorderBtn reads 取消订单 for status 1 but 申请退款 for status 2.
        addChildClickViewIds(R.id.redGradientBtn, R.id.grayBorderBtn, R.id.secondGrayBorderBtn)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // StickyLayoutHelper(false) sticks the bar to the end of the visible area rather than the
        // start. marginTop adds 13 dip above it, converted to pixels by DimenUtils.dip2px with the
        // adapter's context.
        return StickyLayoutHelper(false).apply {
            marginTop = DimenUtils.dip2px(context, 13F)
        }
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: OrderDetailEntity
    ) {
        // The base binding runs first, so the button state written below comes after it and takes
        // precedence.
        super.bindData(holder, position, entity)
        holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).setTextColor(textColor)
        // Each of statuses 1 to 8 picks a button set. For example, status 4 with modeOfPayment 5
        // shows all three buttons: redGradientBtn reads 再次购买, grayBorderBtn reads 申请退款 in #888888,
        // and secondGrayBorderBtn reads 查看物流. Every branch that makes a button visible also sets
        // its text, so stale text from an earlier bind stays only on buttons that are hidden.
        when (entity.status) {
            1 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).text = "立即付款"
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "取消订单"
            }
            2 -> {
                // When modeOfPayment is 5, only the refund label's colour changes. The button
                // stays visible and stays registered for clicks. Text colour is reset to the
                // default on every bind, so other statuses never keep the colour from this
                // holder's last bind.
                if (entity.modeOfPayment == 5) {
                    holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn)
                        .setTextColor(unEnableTextColor)
                } else {
                    holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).setTextColor(
                        textColor
                    )
                }
                // In this state only the refund button remains; the other two are hidden.
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "申请退款"
            }
            3 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).text = "确认收货"
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "查看物流"
            }
            4 -> {
                // Status 4 applies the same greying of the refund label for modeOfPayment 5 as
                // status 2, and again only the text colour changes.
                if (entity.modeOfPayment == 5) {
                    holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn)
                        .setTextColor(unEnableTextColor)
                } else {
                    holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).setTextColor(
                        textColor
                    )
                }
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                // Status 4 is the only status that shows all three buttons at once.
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.VISIBLE

                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "申请退款"
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).text = "查看物流"
            }
            5 -> {
                // redGradientBtn stays hidden here, and the two grey buttons carry 取消退款 and 查看退款.
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "取消退款"

                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).text = "查看退款"
            }

            // Statuses 6 and 7 bind identically.
            6 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE

                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "查看退款"
            }
            7 -> {

                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE

                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).text = "再次购买"
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "查看退款"
            }
            // A single grey button shows the label 已取消; its id is still registered for clicks like
            // the others.
            8 -> {
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).text = "已取消"
            }
            else -> {
                // Any other status, including values outside 1 to 8, hides all three buttons and
                // leaves the bar with no actions.
                holder.containerView.findViewById<BLTextView>(R.id.redGradientBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.grayBorderBtn).visibility = View.GONE
                holder.containerView.findViewById<BLTextView>(R.id.secondGrayBorderBtn).visibility =
                    View.GONE
            }
        }
    }

}
