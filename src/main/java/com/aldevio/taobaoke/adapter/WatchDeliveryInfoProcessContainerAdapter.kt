/*
 * Wraps a list of process strings in one container row that hosts a nested RecyclerView.
 * onCreateViewHolder attaches a DeliveryInfoTimeLine decoration and a DrawbackProcessAdapter to
 * the inner list once per holder. bindData then hands the data to that inner adapter through
 * refresh.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.DeliveryInfoTimeLine
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_drawback_process_container)
class WatchDeliveryInfoProcessContainerAdapter(private val context: Context) : BaseAdapter<List<String>>() {

    /**
     * Lazy, so a single decoration is built on the first holder creation and shared by every
     * holder after it.
     */
    private val itemDecoration by lazy { DeliveryInfoTimeLine(context) }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    // At most one container item; the whole process list is shown inside it
    override fun getItemCount(): Int {
        val count = data.size
        // For example, 3 entries give 1 and 0 entries give 0, so the container appears only when
        // data exists.
        return if (count > 1) 1 else count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            // Done at creation rather than in bindData, because addItemDecoration stacks and
            // rebinding would add the decoration again.
            containerView.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
            containerView.findViewById<RecyclerView>(R.id.recyclerView).adapter = DrawbackProcessAdapter()
        }
    }

    /**
     * The inner list is refreshed with the adapter's whole data rather than the entity. This
     * relies on the DrawbackProcessAdapter cast set up in onCreateViewHolder.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        (holder.containerView.findViewById<RecyclerView>(R.id.recyclerView).adapter as DrawbackProcessAdapter).refresh(data)
    }
}
