/*
 * Binds the basic-information row of an order detail page as one vlayout block showing the parent
 * order number, creation time and remarks of an OrderDetailEntity. The customer-service and
 * order-number copy buttons are registered for child clicks.
 */
package com.aldevio.taobaoke.adapter

import android.widget.TextView

import cn.tseeey.justtext.JustTextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

/**
 * 订单详情－基本信息Adapter
 */
@ItemView(R.layout.item_list_order_detail_info)
class OrderDetailInfoAdapter : BaseAdapter<OrderDetailEntity>() {

    /**
     * The two button ids are registered once at construction, before any holder is created or
     * bound.
     */
    init {
        addChildClickViewIds(R.id.customerServiceBtn, R.id.orderNoCopyBtn)
    }

    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper().apply {
        setMarginTop(DimenUtils.dip2px(MyApp.instance, 13F))
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderDetailEntity) {
        super.bindData(holder, position, entity)
        // Shows parentOrderNo, not a per-item order number; all three fields are written exactly
        // as the entity holds them, with no formatting.
        holder.containerView.findViewById<TextView>(R.id.orderNo).text = entity.parentOrderNo
        holder.containerView.findViewById<TextView>(R.id.createTime).text = entity.createTime
        holder.containerView.findViewById<JustTextView>(R.id.remarks).text = entity.remarks
    }
}
