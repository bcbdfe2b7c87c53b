/*
 * Lays out cart groups as a vertical vlayout list, one row per string item. Each row holds a
 * nested WrapHeightRecyclerView of CartGoodsAdapter rows. The inner adapter and divider are set up
 * when a holder is created, and each bind refreshes the inner list.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper

@ItemView(R.layout.item_list_cart_goods_group)
class CartGoodsGroupAdapter(private val context: Context) : BaseAdapter<String>() {
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(context, 5f)).build()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Puts 12 dp above and 6 dp below the whole section, with a 2 dp divider between group
        // rows.
        return LinearLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 12f))
            setDividerHeight(DimenUtils.dip2px(context, 2f))
            setMarginBottom(DimenUtils.dip2px(context, 6f))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.recyclerView.apply {
            // Added once per holder; adding it in bindData would stack a new 5 dp gap on every
            // rebind.
            addItemDecoration(itemDividerDecoration)
            adapter = CartGoodsAdapter()
        }

        return holder
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: String
    ) {
        super.bindData(holder, position, entity)
        (holder.recyclerView.adapter as? CartGoodsAdapter)?.refresh(listOf("1", "2", "4"))
    }

    private val RecyclerViewHolder.recyclerView: WrapHeightRecyclerView
        get() = containerView.findViewById(R.id.recyclerView)
}
