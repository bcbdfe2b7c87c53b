/*
 * Drives the platform filter grid at the top of an order screening dialog, with eight fixed
 * label-to-code pairs laid out three per row. A tap hands the tapped pair's code to callbackBlock.
 * The highlighted cell follows clickPosition, which the caller sets separately.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.widget.TextView

import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper

import com.aldevio.taobaoke.R

/**
 * 订单筛选顶部Adapter
 */
@ItemView(R.layout.item_list_dialog_order_screen)
class OrderScreenDialogAdapter(
    val context: Context,
    private val callbackBlock: (mode: String) -> Unit
) : BaseAdapter<Pair<String, String>>() {

    /**
     * The list is filled at construction: "全部" maps to an empty code, and the seven others map to
     * "1" through "7".
     */
    init {
        data.addAll(
            listOf(
                "全部" to "",
                "淘宝" to "1",
                "京东" to "2",
                "拼多多" to "3",
                "饿了么" to "4",
                "飞猪" to "5",
                "唯品会" to "6",
                "团油" to "7"
            )
        )
        // Only reports the code; it does not update clickPosition itself.
        setOnItemClickListener { _, _, i -> callbackBlock(data[i].second) }
    }

    override fun onCreateLayoutHelper(): LayoutHelper = GridLayoutHelper(3).apply {
        // With auto-expand off, the 8 items fill rows of 3, 3 and 2, and the two cells in the last
        // row keep normal width instead of stretching.
        setAutoExpand(false)
        setMarginLeft(DimenUtils.dip2px(context, 15F))
        setMarginRight(DimenUtils.dip2px(context, 15F))
        setVGap(DimenUtils.dip2px(context, 10.5F))
        setHGap(DimenUtils.dip2px(context, 18.5F))
    }

    /**
     * -1 highlights no cell; each assignment rebinds every item through notifyDataSetChanged, so
     * the previous highlight is cleared.
     */
    var clickPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: Pair<String, String>
    ) {
        holder.itemView.apply {
            // The item layout's root view must be a TextView, or this cast throws.
            this as TextView
            text = entity.first
            isSelected = position == clickPosition
        }
    }
}
