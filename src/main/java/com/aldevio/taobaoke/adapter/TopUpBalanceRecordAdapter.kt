/*
 * Binds top-up records, each with a payment icon, creation time and amount prefixed with a yuan
 * sign. Load-more is enabled even when the first page does not fill the screen, and the exposed
 * pageHelper keeps paging state for the code that fetches pages.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.TopUpBalanceRecordEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class TopUpBalanceRecordAdapter : BaseQuickAdapter<TopUpBalanceRecordEntity, RecyclerViewHolder>(R.layout.item_list_top_up_balance_inner),
    LoadMoreModule {

    public val pageHelper = PageHelper.getInstance<TopUpBalanceRecordEntity>()

    init {
        // Only the module is enabled here; auto loading keeps the library's default, unlike
        // TeamMemberAdapter.
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
    }

    override fun convert(holder: RecyclerViewHolder, item: TopUpBalanceRecordEntity) {
        // Only modeOfPayment 1 gets the Alipay icon; any other value, not just a WeChat code,
        // falls to the WeChat icon.
        if (item.modeOfPayment == 1) {
            holder.containerView.findViewById<ImageView>(R.id.modeOfTopUpBalanceIv)
                .setImageResource(R.mipmap.ic_top_up_balance_alipay)
        } else {
            holder.containerView.findViewById<ImageView>(R.id.modeOfTopUpBalanceIv)
                .setImageResource(R.mipmap.ic_top_up_balance_wechat)
        }
        holder.containerView.findViewById<TextView>(R.id.time).text = item.createTime
        holder.containerView.findViewById<TextView>(R.id.amount).text = "¥${item.money}"
    }

}
