/*
 * Groups all the order entities into one card. The outer adapter exposes at most one row, and that
 * row holds a nested RecyclerView whose ApplyDrawbackGoodsAdapter gets the whole data list. The
 * divider and inner adapter are attached once, when the holder is created. Binding only pushes
 * data into them.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_apply_drawback_goods_group)
class ApplyDrawbackGoodsGroupAdapter(private val context: Context) :
    BaseAdapter<SelfOperationOrderEntity>() {
    override fun getItemCount(): Int {
        // Caps the row count at one. Data of 3 entities gives 1 row, whose inner list shows all 3.
        // An empty list gives 0 rows, so the card does not appear.
        return if (data.size > 1) 1 else data.size
    }

    /**
     * Built on first use and shared by every inner list this adapter creates.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(context, 17.5f)).build()
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 13f))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.recyclerView.apply {
            // This is done at creation rather than in bindData, so rebinding a recycled holder
            // does not add another 17.5 dp gap.
            addItemDecoration(itemDividerDecoration)
            adapter = ApplyDrawbackGoodsAdapter()
        }
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: SelfOperationOrderEntity) {
        super.bindData(holder, position, entity)
        (holder.recyclerView.adapter as ApplyDrawbackGoodsAdapter).refresh(data)
    }

    private val RecyclerViewHolder.recyclerView: RecyclerView
        get() = containerView.findViewById<RecyclerView>(R.id.recyclerView)
}
