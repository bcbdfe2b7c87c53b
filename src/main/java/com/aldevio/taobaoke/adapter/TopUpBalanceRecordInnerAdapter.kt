/*
 * Binds a list of characters into the top-up item layout and tracks one expanded row in
 * clickPosition, which taps on headerCl toggle. setList resets the expansion, replaces the data
 * and registers the child click view and listener, so header taps do nothing before the first
 * setList. Binding happens in onBindViewHolder instead of convert, which stays empty.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TopUpBalanceRecordInnerAdapter : BaseQuickAdapter<Char, RecyclerViewHolder>(R.layout.item_list_top_up_balance_inner) {


    /**
     * -1 means no row is expanded.
     */
    var clickPosition = -1

    private val itemDecoration =
        ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(MyApp.instance, 8f))
            .setLastRowMarginBottom(DimenUtils.dip2px(MyApp.instance, 14.5f)).build()

    /**
     * Lazy, so every setList call installs the same listener instance again.
     */
    private val childClickListener: OnItemChildClickListener by lazy {
        object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.headerCl) {
                    // a second click on the same header collapses it again
                    clickPosition = if (position == clickPosition) {
                        -1
                    } else {
                        position
                    }
                    // Redraws all rows so the previously expanded row is rebound too.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun convert(holder: RecyclerViewHolder, item: Char) {
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder.itemViewType) {
            // These four view types are left as the base class bound them; every other row gets
            // its character written into the time field.
            268435729, 268436002, 268436275, 268436821 -> {
            }
            else -> {
                // Adapter positions include any header rows, so the data index is the offset from
                // headerViewPosition.
                val realPos = position - headerViewPosition
                val item = data[realPos] as Char
                holder.containerView.findViewById<TextView>(R.id.time).text = item.toString()
            }
        }
    }

    override fun setList(list: Collection<Char>?) {
        // Reset before the data changes so an old index never points into the new list.
        clickPosition = -1
        super.setList(list)
        addChildClickViewIds(R.id.headerCl)
        setOnItemChildClickListener(childClickListener)
    }


}
