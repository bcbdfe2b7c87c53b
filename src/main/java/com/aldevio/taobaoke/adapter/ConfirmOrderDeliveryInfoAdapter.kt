/*
 * Shows the delivery-address block of order confirmation as a single vlayout section placed 13dp
 * below the previous one. Binding switches between an empty-address prompt and the filled address
 * card. Both views are registered for child clicks, so the host can react to a tap on either.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_confirm_order_delivery_info)
class ConfirmOrderDeliveryInfoAdapter(private val context: Context) : BaseAdapter<ShippingAddressEntity>() {

    init {
        addChildClickViewIds(R.id.nonAddress, R.id.addressContainer)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 13f)
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ShippingAddressEntity) {
        super.bindData(holder, position, entity)
        // An id of "-1" marks the no-address case, which shows the prompt and hides the card; any
        // other id shows the card. Both branches set both visibilities, so a recycled view never
        // keeps the other state.
        if (entity.id != "-1") {
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.nonAddress).visibility = View.GONE
            holder.containerView.findViewById<ConstraintLayout>(R.id.addressContainer).visibility = View.VISIBLE
            // The label depends only on isDefault. The address line joins prefix and postfix with
            // no separator.
            holder.containerView.findViewById<BLTextView>(R.id.isDefaultAddress).text = if (entity.isDefault) "默认" else "非默认"
            holder.containerView.findViewById<TextView>(R.id.address).text = "${entity.addressPrefix}${entity.addressPostfix}"
            holder.containerView.findViewById<TextView>(R.id.name).text = entity.name
            holder.containerView.findViewById<TextView>(R.id.tel).text = entity.tel
        } else {
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.nonAddress).visibility = View.VISIBLE
            holder.containerView.findViewById<ConstraintLayout>(R.id.addressContainer).visibility = View.GONE
        }
    }

}
