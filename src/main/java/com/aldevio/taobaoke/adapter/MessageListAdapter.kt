/*
 * Shows a paged list of messages in which at most one row is expanded at a time. All row binding
 * happens in onBindViewHolder rather than convert, and special rows such as the header, load-more,
 * footer and empty rows are skipped. clickPosition holds the index of the expanded row and is the
 * only per-list state. setList clears clickPosition so a new data set opens with every row
 * collapsed. The row title depends only on the message type passed to the constructor, not on the
 * item.
 */
package com.aldevio.taobaoke.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.MessageItem
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.MessageListActivity
import com.aldevio.taobaoke.util.PageHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView

class MessageListAdapter(private var messageType: MessageListActivity.MessageType) :
    BaseQuickAdapter<MessageItem, RecyclerViewHolder>(R.layout.item_list_message), LoadMoreModule {
    /**
     * 分页请求的Bean
     */
    val pageHelper: PageHelper<MessageItem> = PageHelper.getInstance()
    /**
     * Index of the expanded row, or -1 when no row is expanded.
     */
    var clickPosition = -1

    init {
        // Requests the next page automatically when the user scrolls to the end.
        loadMoreModule.isAutoLoadMore = true
        //当列表不满一页时，是否开启自动加载下一页。
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        // Makes the title view report child clicks through the adapter's child-click listener.
        addChildClickViewIds(com.al.open.R.id.title)
    }


    override fun setList(list: Collection<MessageItem>?) {
        // Collapses rows before new data arrives, so an old index cannot expand an unrelated row.
        clickPosition = -1
        super.setList(list)
    }

    /**
     * Left empty because onBindViewHolder binds every row.
     */
    override fun convert(holder: RecyclerViewHolder, item: MessageItem) {

    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder.getItemViewType()) {
            // These row types have no MessageItem behind them, so reading data for them is
            // skipped.
            HEADER_VIEW, LOAD_MORE_VIEW, FOOTER_VIEW, EMPTY_VIEW -> return
        }
        val item = data[position]
        holder.itemView.apply {
            findViewById<BLTextView>(R.id.createTime).text = item.createTime

            findViewById<TextView>(R.id.title).text =
                if (messageType is MessageListActivity.MessageType.SystemMessage)
                    "系统消息"
                else "收益消息"
            findViewById<TextView>(R.id.content).text = item.content

            // The unread marker is hidden once the item has been read.
            findViewById<ImageView>(R.id.hasRead).visibility =
                if (item.hasRead) View.GONE else View.VISIBLE

            //如果是展开状态
            findViewById<LinearLayout>(R.id.contentContainer).visibility =
                if (clickPosition == position) View.VISIBLE else View.GONE
            //设置item展开的箭头
            findViewById<ImageView>(R.id.visible).setImageResource(
                if (clickPosition == position) R.mipmap.ic_arrow_down_gray
                else R.mipmap.ic_goods_arrow_right_gray
            )
        }
    }
}
