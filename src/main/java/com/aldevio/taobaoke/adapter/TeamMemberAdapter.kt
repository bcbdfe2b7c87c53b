/*
 * Lists team members with avatar, nickname, mobile number and registration date. It turns on the
 * library's load-more module so more pages are requested automatically when scrolling reaches the
 * end, even if the first page does not fill the screen.
 */
package com.aldevio.taobaoke.adapter

import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.CircleImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import org.joda.time.DateTime

class TeamMemberAdapter : BaseQuickAdapter<TeamMemberEntity, RecyclerViewHolder>(R.layout.item_list_fans), LoadMoreModule {

    /**
     * Holds paging state for the code that runs the load-more requests; nothing in this adapter
     * reads it.
     */
    val pageHelper = PageHelper.getInstance<TeamMemberEntity>()

    init {
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
    }

    override fun convert(holder: RecyclerViewHolder, entity: TeamMemberEntity) {
        Glide.with(context).load(entity.avatar).into(holder.containerView.findViewById<CircleImageView>(R.id.image))
        holder.containerView.findViewById<TextView>(R.id.name).text = entity.nickName
        holder.containerView.findViewById<TextView>(R.id.tel).text = entity.mobile
        // The timestamp becomes a Joda DateTime in the default time zone, printed as
        // year-month-day only.
        val time = DateTime(entity.createTime.timeStamp)
        holder.containerView.findViewById<TextView>(R.id.registerTime).text = time.toString("yyyy-MM-dd")
    }
}
