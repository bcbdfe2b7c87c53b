/*
 * Binds one coupon card on the goods detail screen: the coupon amount with a styled currency sign,
 * an optional usage-limit label and a validity line. Clicks on the registered get button are
 * forwarded to the caller's toBuyBlock. The date line falls back to a fixed notice unless both
 * start and end timestamps are present and non-zero.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.TextSpan
import com.noober.background.view.BLTextView
import java.text.SimpleDateFormat
import java.util.Date

@ItemView(R.layout.item_list_goods_detail_coupon)
class GoodsDetailCouponAdapter(val context: Context, val toBuyBlock: () -> Unit) : BaseAdapter<GoodsDetailItem>() {

    init {
        addChildClickViewIds(R.id.getBtn)
        // Only getBtn is registered above, so every child click reaching this listener runs
        // toBuyBlock, whatever view or position was hit.
        setOnItemChildClickListener { adapter, view, position ->
            toBuyBlock.invoke()
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailItem) {
        super.bindData(holder, position, entity)

        val stringBuilder = TextSpan("¥" + StringFormatUtil.formatNumber(entity.couponMoney))
        holder.containerView.findViewById<TextView>(R.id.couponMoney).text = stringBuilder.first("¥").size(12)

        holder.containerView.findViewById<BLTextView>(R.id.couponUseLimit).text = entity.couponUseLimit
        //根据字段优惠券使用限制
        holder.containerView.findViewById<BLTextView>(R.id.couponUseLimit).visibility = if (entity.couponUseLimit.isNullOrBlank()) View.INVISIBLE else View.VISIBLE

        val dateFormatText = when {
            // A safe call on a null field compares null with 0L and gives false, so these two
            // checks only catch timestamps that are present but zero; null fields fall through to
            // the isNull branches.
            entity.startTime?.timeStamp == 0L -> {
                "优惠券有效期限以官方平台数据为准"
            }
            entity.endTime?.timeStamp == 0L -> {
                "优惠券有效期限以官方平台数据为准"
            }
            isNull(entity.startTime) -> {
                "优惠券有效期限以官方平台数据为准"
            }
            isNull(entity.endTime) -> {
                "优惠券有效期限以官方平台数据为准"
            }
            else -> {
                // Date reads each timestamp as epoch milliseconds, and the result is a label
                // followed by two yyyy.MM.dd dates joined by " - ".
                val sdf = SimpleDateFormat("yyyy.MM.dd")
                "使用期限:" + sdf.format(Date(entity.startTime?.timeStamp ?: 0L)) + " - " + sdf.format(Date(entity.endTime?.timeStamp ?: 0L))
            }
        }
        holder.containerView.findViewById<TextView>(R.id.couponDateUseLimit).text = dateFormatText
    }
}
