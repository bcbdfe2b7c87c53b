/*
 * Shows a whole drawback process list inside one vlayout row that holds a nested RecyclerView
 * decorated with a DrawbackProcessTimeLine. Each view holder gets its nested
 * DrawbackProcessAdapter once, in onCreateViewHolder. bindData only refreshes that adapter with
 * this adapter's data, and getItemCount caps the outer row count at one.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.DrawbackProcessTimeLine
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(value = R.layout.item_list_drawback_process_container)
class DrawbackProcessContainerAdapter(private val context: Context) :
    BaseAdapter<List<String>>() {
    /**
     * One lazily created decoration instance is shared by every nested RecyclerView this adapter
     * builds.
     */
    private val itemDecoration by lazy {
        DrawbackProcessTimeLine(context)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 13f)
        }
    }

    /**
     * At most one container item: the whole process list is shown inside it, and empty data shows
     * no container.
     */
    override fun getItemCount(): Int {
        val count = data.size
        return if (count > 1) {
            1
        } else {
            count
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.containerView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            addItemDecoration(itemDecoration)
        }.adapter = DrawbackProcessAdapter()
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        // This passes the full data list rather than the bound entity, because the single row
        // displays every entry. The type check skips the refresh when the nested adapter is
        // missing or is of another type.
        holder.containerView.findViewById<RecyclerView>(R.id.recyclerView).adapter.let {
            if (it is DrawbackProcessAdapter) {
                it.refresh(data)
            }
        }
    }
}
