/*
 * Shows withdrawal records as expandable rows, each with a header showing a time and an inner list
 * of that record's withdrawal entries. Tapping a header toggles one shared expanded index,
 * clickPosition, and redraws the whole list. The expanded row gets a bold time, a visible inner
 * RecyclerView and an arrow rotated 90 degrees. Every view holder gets its own inner adapter when
 * it is created, and that adapter is refilled on each bind. All binding happens in
 * onBindViewHolder, which skips header, empty, load-more and footer views.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.WithdrawalItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class WithdrawalRecordAdapter : BaseQuickAdapter<WithdrawalItem, RecyclerViewHolder>(R.layout.item_list_withdrawal) {

    /**
     * -1 means no row is expanded; a single index means at most one record is open at a time.
     */
    private var clickPosition = -1// 点击展开
    /**
     * One lazily built decoration is shared by every inner list: an 8dp vertical gap and a 14.5dp
     * bottom margin after the last row, converted with the app instance.
     */
    private val itemDecoration: ItemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(MyApp.getInstance(), 8f))
                .setLastRowMarginBottom(DimenUtils.dip2px(MyApp.getInstance(), 14.5f))
                .build()
    }

    init {
        addChildClickViewIds(R.id.headerCl)
        setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.headerCl) {
                    // Toggle example: if row 2 is open, tapping 2 sets -1 and closes it, while
                    // tapping 4 sets 4, so 4 opens and 2 closes.
                    clickPosition = if (position == clickPosition) {
                        -1
                    } else {
                        position
                    }
                    // A full refresh is needed because both the old and the new expanded rows
                    // change how they look.
                    notifyDataSetChanged()
                }
            }
        })
    }

    override fun setList(list: Collection<WithdrawalItem>?) {
        // Resets expansion so an old index does not open a row in the new data.
        clickPosition = -1
        super.setList(list)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // The decoration and inner adapter are attached once per holder, so later binds only
        // replace inner data.
        val holder = super.onCreateDefViewHolder(parent, viewType) as RecyclerViewHolder
        holder.containerView.findViewById<RecyclerView>(R.id.innerRecycler).addItemDecoration(itemDecoration)
        holder.containerView.findViewById<RecyclerView>(R.id.innerRecycler).adapter = WithdrawalRecordInnerAdapter()
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Non-data view types have nothing to bind.
        when (holder.itemViewType) {
            BaseQuickAdapter.HEADER_VIEW, BaseQuickAdapter.EMPTY_VIEW,
            BaseQuickAdapter.LOAD_MORE_VIEW, BaseQuickAdapter.FOOTER_VIEW -> {
            }
            else -> {
                // This index is used both to read data and to compare against clickPosition.
                val itemPosition = position - headerViewPosition
                val item = data[itemPosition]
                holder.containerView.findViewById<TextView>(R.id.time).text = item.time
                holder.containerView.findViewById<TextView>(R.id.time).typeface = if (clickPosition == itemPosition) {
                    Typeface.DEFAULT_BOLD
                } else {
                    Typeface.DEFAULT
                }
                (holder.containerView.findViewById<RecyclerView>(R.id.innerRecycler).adapter as WithdrawalRecordInnerAdapter)
                        .refresh(item.withdrawalData)
                // The refresh above also clears the inner adapter's open note, so any outer
                // toggle, which rebinds every row, closes open inner notes.
                holder.containerView.findViewById<RecyclerView>(R.id.innerRecycler).visibility = if (clickPosition == itemPosition) View.VISIBLE else View.GONE
                if (clickPosition == itemPosition) {
                    holder.containerView.findViewById<ImageView>(R.id.visible).rotation = 90f
                } else {
                    // Rotation must be reset here, or a recycled view could keep the 90-degree
                    // arrow from an expanded row.
                    if (holder.containerView.findViewById<ImageView>(R.id.visible).rotation != 0f) {
                        holder.containerView.findViewById<ImageView>(R.id.visible).rotation = 0f
                    }
                }
            }
        }
    }

    /**
     * Left empty because onBindViewHolder does all the binding.
     */
    override fun convert(holder: RecyclerViewHolder, item: WithdrawalItem) {
    }

}
