/*
 * Wraps each list of detail-image URLs in one row that holds an inner WrapHeightRecyclerView
 * driven by GoodsDetailImageAdapter.
 */
package com.aldevio.taobaoke.adapter

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView

@ItemView(R.layout.item_list_inner_list)
class GoodsDetailImageContainerAdapter : BaseAdapter<List<String>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val list = holder.containerView.findViewById<WrapHeightRecyclerView>(R.id.innerRecycler)
        // Attaching the inner adapter once, when the holder is created, lets recycled holders keep
        // it, so binding only has to swap data.
        list.adapter = GoodsDetailImageAdapter()
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        holder.containerView.findViewById<WrapHeightRecyclerView>(R.id.innerRecycler).let {
            // This cast relies on onCreateViewHolder having installed the adapter; refresh then
            // hands it the new URL list.
            val adapter = it.adapter as GoodsDetailImageAdapter
            adapter.refresh(entity)
        }
    }
}
