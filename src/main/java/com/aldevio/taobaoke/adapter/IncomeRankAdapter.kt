/*
 * Shows income ranking rows by binding them in onBindViewHolder, leaving convert empty. It lets
 * the base class bind first, returns early for view types that are not data rows, then maps the
 * adapter position to a data index by subtracting headerLayoutCount.
 */
package com.aldevio.taobaoke.adapter

import android.annotation.SuppressLint
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.IncomeRankEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.CircleImageView
import com.aldevio.taobaoke.widget.TextSpan
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 收益排行榜 Adapter
 */
open class IncomeRankAdapter : BaseQuickAdapter<IncomeRankEntity, RecyclerViewHolder>(R.layout.item_list_income_rank) {

    /**
     * money 符号字体大小 (Sp)
     */
    private val moneySymbolTextSize = DimenUtils.sp2px(MyApp.getInstance(), 8f).toInt()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder.itemViewType) {
            // header, load more, footer and empty view types
            268435729,
            268436002,
            268436275,
            268436821 -> {
                return
            }
        }
        with(holder.containerView) {
            // The rank shown is the adapter position plus 3. For example, with one header the
            // first data row (position 1) shows 4.
            findViewById<TextView>(R.id.order).text = (position + 3).toString()
            Glide.with(holder.itemView)
                .load(getItem(position - headerLayoutCount).userIcon)
                .into(findViewById<CircleImageView>(R.id.image))
            findViewById<TextView>(R.id.username).text = getItem(position - headerLayoutCount).username
            // Only the leading ¥ is styled, using the 8 sp size that is converted to pixels once
            // at construction.
            findViewById<TextView>(R.id.earnings).text = TextSpan("\u00a5" + getItem(position - headerLayoutCount).totalEarnings)
                .first("\u00a5")
                .verticalCenter(moneySymbolTextSize)
        }
    }

    /**
     * Left empty because all binding happens in onBindViewHolder above.
     */
    override fun convert(holder: RecyclerViewHolder, item: IncomeRankEntity) {
    }
}
