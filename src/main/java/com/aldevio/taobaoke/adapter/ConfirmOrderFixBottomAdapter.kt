/*
 * Renders a pinned bottom bar for order confirmation. It shows the total as either a coin amount
 * or a money amount, depending on mode, next to a commit button registered for child clicks.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.FixLayoutHelper

@ItemView(R.layout.item_list_confirm_order_fix_bottom)
class ConfirmOrderFixBottomAdapter(private val mode: Int = MODE_COIN) : BaseAdapter<String>() {

    companion object {
        const val MODE_COIN = 1 // 默认显示金币
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // anchored at the bottom-left corner
        return FixLayoutHelper(2, 0, 0).apply {
            setSketchMeasure(true)
        }
    }

    /**
     * Any mode other than MODE_COIN shows totalAmount. The entity string is written only into the
     * visible view, and the other view is made INVISIBLE, so it keeps its space and the bar layout
     * does not shift.
     */
    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        if (mode != MODE_COIN) {
            holder.containerView.findViewById<TextView>(R.id.totalAmount).visibility = View.VISIBLE
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoin).visibility = View.INVISIBLE
            holder.containerView.findViewById<TextView>(R.id.totalAmount).text = entity
        } else {
            holder.containerView.findViewById<TextView>(R.id.totalAmount).visibility = View.INVISIBLE
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoin).visibility = View.VISIBLE
            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoin).text = entity
        }
    }

    init {
        // The host learns of commit-button taps through the child-click listener.
        addChildClickViewIds(R.id.commitBtn)
    }

}
