/*
 * Binds the shipping-address row of an order detail page as one vlayout block, filling a
 * name-and-phone line and an address line from a ShippingAddressEntity.
 */
package com.aldevio.taobaoke.adapter

import cn.tseeey.justtext.JustTextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

/**
 * 订单详情－收货地址信息Adapter
 */
@ItemView(R.layout.item_list_order_detail_shipping_address)
class OrderDetailShippingAddressAdapter : BaseAdapter<ShippingAddressEntity>() {

    /**
     * Uses the same 13F top margin as the goods and info blocks, through DimenUtils.dip2px and the
     * application instance.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper().apply {
        setMarginTop(DimenUtils.dip2px(MyApp.instance, 13F))
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: ShippingAddressEntity
    ) {
        super.bindData(holder, position, entity)
        // Name and tel are joined by exactly one space, e.g. name A and tel B give "A B".
        holder.containerView.findViewById<ResizeDrawableTextView>(R.id.nameAndTel).text =
            "${entity.name} ${entity.tel}"
        // Prefix and postfix are concatenated with no separator, so any spacing between them must
        // already be in the fields.
        holder.containerView.findViewById<JustTextView>(R.id.address).text =
            "${entity.addressPrefix}${entity.addressPostfix}"
    }
}
