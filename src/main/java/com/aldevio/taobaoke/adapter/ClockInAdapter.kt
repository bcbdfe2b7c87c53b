/*
 * Lays out clock-in day cells that all share one width, measured from sample text. Each cell's
 * text comes from its ClockInEntity.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Paint
import android.text.TextPaint
import android.view.ViewGroup
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ClockInEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils

@ItemView(R.layout.item_list_clock_in)
class ClockInAdapter : BaseAdapter<ClockInEntity>() {

    /**
     * This is computed on first use and then reused: a 12sp anti-aliased paint measures a fixed
     * sample string, and the width is truncated to whole pixels.
     */
    private val itemWidth: Int by lazy {
        var paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = DimenUtils.sp2px(MyApp.getInstance(), 12f)
        paint.measureText("第四天").toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return super.onCreateViewHolder(parent, viewType).also {
            // Every new holder gets the measured width, so the cells line up whatever text they
            // later bind.
            it.itemView.layoutParams = (it.itemView.layoutParams as ViewGroup.LayoutParams).also {
                it.width = itemWidth
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ClockInEntity) {
        super.bindData(holder, position, entity)
        val day = holder.containerView.findViewById<TextView>(R.id.day)
        day.text = entity.text
    }

}
