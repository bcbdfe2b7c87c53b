/*
 * Lists cities with a divider under each row and hands the clicked city to the callback.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder

@ItemView(R.layout.item_list_city)
class CityAdapter(val context: Context, private val callback: (CityItem) -> Unit) : BaseAdapter<CityItem>() {

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CityItem) {
        super.bindData(holder, position, entity)
        holder.containerView.findViewById<TextView>(R.id.textView).text = entity.name
        // The last row's divider is INVISIBLE rather than GONE, so the row keeps the same height
        // as the others but shows no line.
        holder.containerView.findViewById<View>(R.id.divider).visibility = if (position == data.lastIndex) View.INVISIBLE else View.VISIBLE
    }

    init {
        // The click position indexes straight into data to pick the city that is passed on.
        setOnItemClickListener { _, _, position ->
            callback(data[position])
        }
    }

}
