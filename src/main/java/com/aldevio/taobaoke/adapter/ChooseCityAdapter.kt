/*
 * Shows a selectable city list in which one row, tracked by clickPosition, carries a visible
 * indicator.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.noober.background.view.BLView

@ItemView(R.layout.item_list_choose_city)
class ChooseCityAdapter(private val callbackBlock: (CityItem) -> Unit) : BaseAdapter<CityItem>() {

    /**
     * This starts at 0, so the first city shows the indicator before any click.
     */
    var clickPosition = 0

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: CityItem) {
        super.bindData(holder, position, entity)
        holder.containerView.findViewById<TextView>(R.id.name).text = entity.name
        holder.containerView.findViewById<BLView>(R.id.indicator).visibility =
            if (clickPosition == position) View.VISIBLE else View.GONE
    }

    init {
        setOnItemClickListener { _, _, position ->
            if (clickPosition != position) {
                // The position is stored before the callback and the full rebind, so the indicator
                // moves to the clicked row. Clicking the already selected row again skips both.
                clickPosition = position
                callbackBlock(
                    data[clickPosition]
                )
                notifyDataSetChanged()
            }
        }
    }
}
