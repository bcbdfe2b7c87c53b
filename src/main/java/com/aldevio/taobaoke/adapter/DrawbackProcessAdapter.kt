/*
 * Shows one refund-process step per row from a list of strings, where the first is the step text
 * and the second its time.
 */
package com.aldevio.taobaoke.adapter

import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import kotlinx.android.synthetic.main.item_list_drawback_process.*

@ItemView(R.layout.item_list_drawback_process)
class DrawbackProcessAdapter : BaseAdapter<List<String>>() {
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<String>) {
        super.bindData(holder, position, entity)
        // Lists of any other size leave the row's views unchanged from the layout or from an
        // earlier binding of a recycled holder.
        if (entity.size == 2) {
            holder.text.text = entity[0]
            holder.time.text = entity[1]
            // A blank time collapses the view with GONE, e.g. a list whose second string is ""
            // shows only the step text.
            holder.time.visibility = if (entity[1].isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
