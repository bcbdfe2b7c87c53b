/*
 * Shows menu entries as a four-column grid of icon-and-label cells and hands a tapped entry to the
 * caller's jumpToActivity callback. onCreateLayoutHelper sets the grid's spacing, padding and
 * white background. bindData fills each cell with the entry's image through Glide and with its
 * titleOrName text.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.BaseMenuItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_index_module)
class IndexModuleAdapter constructor(val context: Context,val jumpToActivity: (BaseMenuItem) -> Unit) :
        BaseAdapter<BaseMenuItem>() {
    /**
     * Column count passed to GridLayoutHelper; changing it changes how many cells share each row.
     */
    private val column = 4

    init {

        // The listener receives the tapped index and looks it up in data. data must still hold
        // that position when the tap arrives. The callback is given the entry itself, not the
        // index.
        setOnItemClickListener { _, _, i
            ->
            jumpToActivity(data[i])
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(column).apply {
            // With auto-expand off, cells keep 1/column width even in a short last row. For
            // example, 6 entries give a row of 4 and then a row of 2 quarter-width cells.
            setAutoExpand(false)
            // Spacing is given in dp and converted to px for the device's density.
            setVGap(DimenUtils.dip2px(context, 19f))
            paddingTop = DimenUtils.dip2px(context, 21f)
            paddingBottom = DimenUtils.dip2px(context, 22.5f)
            setBgColor(Color.WHITE)


        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: BaseMenuItem) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity.image).into(
                holder.getView<ImageView>(R.id.image)
        )
        holder.getView<TextView>(R.id.text).apply {
            // The label is read from data[position] rather than from entity, so it relies on
            // position indexing into data.
            text = data[position].titleOrName
        }
    }
}
