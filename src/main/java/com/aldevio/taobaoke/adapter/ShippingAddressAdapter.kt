/*
 * Binds shipping address records to list rows, showing the name, phone, joined address and a
 * default marker, with load-more paging enabled.
 */
package com.aldevio.taobaoke.adapter

import android.widget.TextView
import androidx.core.view.isInvisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView

class ShippingAddressAdapter : BaseQuickAdapter<ShippingAddressEntity, RecyclerViewHolder>(R.layout.item_list_shipping_address), LoadMoreModule {
    val pageHelper: PageHelper<ShippingAddressEntity> = PageHelper.getInstance()

    init {
        // Load more is switched on and may trigger even when the first page doesn't fill the
        // screen.
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
    }

    override fun convert(holder: RecyclerViewHolder, entity: ShippingAddressEntity) {
        holder.containerView.findViewById<TextView>(R.id.name).text = entity.name
        holder.containerView.findViewById<TextView>(R.id.tel).text = entity.tel
        // The two address parts are joined with no separator, so any spacing must already be in
        // the data.
        holder.containerView.findViewById<TextView>(R.id.address).text = entity.addressPrefix + entity.addressPostfix
        // Non-default rows hide the marker but keep its space.
        holder.containerView.findViewById<BLTextView>(R.id.isDefault).isInvisible = !entity.isDefault
    }
}
