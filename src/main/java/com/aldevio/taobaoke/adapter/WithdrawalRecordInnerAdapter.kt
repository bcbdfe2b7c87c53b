/*
 * Lists the withdrawal attempts inside one expanded record, showing a status icon, time, amount
 * and failure note. Tapping a row toggles a single expanded index that shows only that row's note.
 * The outer adapter calls refresh on every bind, and refresh also clears the expanded note.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.WithdrawalInnerItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_withdrawal_inner)
class WithdrawalRecordInnerAdapter : BaseAdapter<WithdrawalInnerItem>() {

    /**
     * -1 means no note is shown.
     */
    private var clickPosition = -1// 点击展开

    init {
        addChildClickViewIds(R.id.container)
        // Toggles like the outer list: tapping the open row closes it, and tapping another row
        // moves the note there.
        setOnItemClickListener { _, _, position ->
            clickPosition = if (position == clickPosition) {
                -1
            } else {
                position
            }
            notifyDataSetChanged()
        }
    }

    override fun refresh(mData: List<WithdrawalInnerItem>?) {
        // Clears the open note so it does not carry over to new data.
        clickPosition = -1
        super.refresh(mData)
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: WithdrawalInnerItem) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView)
                .load(if (entity.status == "1") R.mipmap.ic_withdrawal_success else R.mipmap.ic_withdrawal_failure)
                .into(holder.containerView.findViewById<ImageView>(R.id.status))
        holder.containerView.findViewById<TextView>(R.id.createTime).text = entity.withdrawalTime
        holder.containerView.findViewById<TextView>(R.id.amount).text = "¥" + entity.money
        // A null or blank remark falls back to a fixed message; otherwise the remark follows the
        // same label.
        holder.containerView.findViewById<JustTextView>(R.id.note).text = if (entity.remark.isNullOrBlank()) "失败原因:暂时无法获取失败原因，详情请咨询客服" else "失败原因:" + entity.remark
        // The top divider appears only above the first row.
        holder.containerView.findViewById<View>(R.id.topDivider).visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.containerView.findViewById<JustTextView>(R.id.note).visibility = if (position == clickPosition) View.VISIBLE else View.GONE
    }


}
