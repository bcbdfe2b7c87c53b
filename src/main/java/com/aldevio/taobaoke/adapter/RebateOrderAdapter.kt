/*
 * Shows rebate orders in a paged list with two row layouts: the delegate sends status "13" orders
 * to the invalid-order layout and all others to the normal one, then convert fills the shared
 * fields and styles the status area by status. Because convert tests the same "13" value, the
 * invalid-reason text is only set on rows inflated from the invalid layout. The copy icon carries
 * its order number in its tag, and its id is registered for child clicks so a listener can read
 * that tag. Load-more triggers automatically, even when the first page does not fill the screen.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.StringFormatUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.module.LoadMoreModule

class RebateOrderAdapter : BaseDelegateMultiAdapter<OrderItem, RecyclerViewHolder>(), LoadMoreModule {

    companion object {
        const val NORMAL_ORDER = 0
        const val INVALID_ORDER = 1
    }

    init {
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<OrderItem>() {
            override fun getItemType(data: List<OrderItem>, position: Int): Int {
                // Exact string match on status: only "13" gets INVALID_ORDER; any other value,
                // including an unknown one, gets NORMAL_ORDER.
                return when (data[position].status) {
                    "13" -> INVALID_ORDER
                    else -> NORMAL_ORDER
                }
            }
        })

        getMultiTypeDelegate()
                ?.addItemType(
                        NORMAL_ORDER,
                        R.layout.item_list_order
                )
                ?.addItemType(
                        INVALID_ORDER,
                        R.layout.item_list_invalid_order
                )

        addChildClickViewIds(R.id.copyOrderNo)
    }

    val pageHelper: PageHelper<OrderItem> = PageHelper.getInstance()

    // 已失效(灰色)
    private val statusTextColorGray = Color.parseColor("#80333333")
    /**
     * Same color as the gray value above but fully opaque; the gray one has an alpha of 0x80.
     */
    private val statusTextColorBlack = Color.parseColor("#FF333333")
    private val statusTextColorRed = Color.parseColor("#FFB60000")


    override fun convert(holder: RecyclerViewHolder, entity: OrderItem) {
        val copyTag = holder.containerView.findViewById<ImageView>(R.id.copyOrderNo)
        // The tag is rewritten on every bind, so a recycled row's copy icon never keeps another
        // order's number.
        copyTag.tag = entity.orderNo
        Glide.with(holder.itemView).load(entity.goodsImage)
                .into(holder.containerView.findViewById<ImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.title).text = StringFormatUtil.formatOrderTitle(entity)
        holder.containerView.findViewById<TextView>(R.id.orderNo).text = "订单编号：" + entity.orderNo
        holder.containerView.findViewById<TextView>(R.id.payTime).text = "付款时间：" + entity.createTime
        // 付款金额
        holder.containerView.findViewById<TextView>(R.id.costMoney).text = StringFormatUtil.formatOrderMoney(entity.costMoney)
        holder.containerView.findViewById<TextView>(R.id.earnings).text = StringFormatUtil.formatOrderMoney(entity.earnings)
        // Every branch sets the status color and the settleTime row's visibility because holders
        // are recycled across statuses, and skipping either would carry styling over from an
        // earlier row. The status view shows entity.settleTime, while the settleTime row shows
        // receiveTime.
        when (entity.status) {

            "3" -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status).setTextColor(statusTextColorBlack)
                holder.containerView.findViewById<TextView>(R.id.settleTime).text = "结算时间：" + entity.receiveTime
                // Here the row is always made visible, whatever receiveTime holds, unlike the else
                // branch.
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.VISIBLE
            }
            "12" -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status).setTextColor(statusTextColorRed)
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.GONE
            }
            "13" -> {//已失效
                holder.containerView.findViewById<TextView>(R.id.status).text = "已失效"
                holder.containerView.findViewById<TextView>(R.id.status).setTextColor(statusTextColorGray)
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility = View.GONE
                // A null, empty or whitespace-only invalidReason gets the fixed placeholder;
                // otherwise the reason follows the label.
                holder.getView<TextView>(R.id.invalidReasonTv).text = if (entity.invalidReason.isNullOrBlank()){
                    "失效原因:未查询到失效原因"
                }else{
                    "失效原因:${entity.invalidReason}"
                }
            }
            else -> {
                holder.containerView.findViewById<TextView>(R.id.status).text = entity.settleTime
                holder.containerView.findViewById<TextView>(R.id.status).setTextColor(statusTextColorBlack)
                holder.containerView.findViewById<TextView>(R.id.settleTime).text = "结算时间：" + entity.receiveTime
                // Hidden when receiveTime is null or blank; for example, an empty string or "  "
                // hides the row.
                holder.containerView.findViewById<TextView>(R.id.settleTime).visibility =
                        if (entity.receiveTime.isNullOrBlank()) View.GONE else View.VISIBLE
            }

        }
    }
}
