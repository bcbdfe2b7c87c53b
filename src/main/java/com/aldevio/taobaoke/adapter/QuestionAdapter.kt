/*
 * Shows a list of question groups as an accordion in which tapping a row's header expands it and
 * collapses any other. Each row has an icon, a name and a nested RecyclerView of that group's
 * questions. clickPosition holds the index of the one expanded group, or -1 for none. The click
 * handler updates it and rebinds every row, and onBindViewHolder reads it to set bold text, inner
 * list visibility and the arrow rotation. Each row's inner adapter is created once with its holder
 * and only receives a new list on bind.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.entity.QuestionEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.item_list_qa.*

open class QuestionAdapter : BaseQuickAdapter<QuestionEntity, RecyclerViewHolder>(R.layout.item_list_qa),
    OnItemChildClickListener {

    // Index into data of the expanded group; -1 means all groups are collapsed.
    private var clickPosition = -1
    // One decoration instance is shared by every inner list. It adds 16dp between questions and
    // 22.5dp under the last one, converted to pixels with the app context.
    private val itemDecoration = ItemDividerDecoration.Builder()
        .setVGap(DimenUtils.dip2px(MyApp.instance, 16f))
        .setLastRowMarginBottom(DimenUtils.dip2px(MyApp.instance, 22.5f))
        .build()

    init {
        addChildClickViewIds(R.id.headerCl)
        setOnItemChildClickListener(this)
    }

    override fun setList(list: Collection<QuestionEntity>?) {
        // Reset so that a new list does not open whichever group happens to sit at the old index.
        clickPosition = -1
        super.setList(list)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.headerCl) {
            // Tapping the open group closes it, and tapping another opens that one. For example,
            // with clickPosition 2, a tap on 2 gives -1 and a tap on 4 gives 4.
            clickPosition = if (position == clickPosition) -1 else position
            // A full rebind is needed so that the previously open row also redraws collapsed.
            notifyDataSetChanged()
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return (super.onCreateDefViewHolder(parent, viewType) as RecyclerViewHolder).apply {
            // Done at creation rather than at bind, so a recycled holder never stacks a second
            // decoration or adapter.
            innerRecycler.addItemDecoration(itemDecoration)
            innerRecycler.adapter = QuestionInnerAdapter()
        }
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder.itemViewType) {
            EMPTY_VIEW,
            HEADER_VIEW,
            FOOTER_VIEW,
            LOAD_MORE_VIEW -> return
            else -> {
                // Converts the adapter position to an index into data, the same scale that
                // clickPosition uses.
                val i = position - this.headerViewPosition
                val entity = data[i]
                val innerRecycler: RecyclerView = holder.innerRecycler
                Glide.with(holder.itemView).load(entity.icon).into(holder.image)
                holder.name.text = entity.name
                holder.name.typeface =
                    if (clickPosition == i) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                (innerRecycler.adapter as? QuestionInnerAdapter)?.setList(entity.questionList)

                innerRecycler.isVisible = clickPosition == i
                // Recycled rows must have the arrow reset; the rotation is only written when it is
                // not already 0.
                if (clickPosition == i) {
                    holder.visible.rotation = 90f
                } else if (holder.visible.rotation != 0f) {
                    holder.visible.rotation = 0f
                }
            }
        }

    }

    // 数据绑定在 onBindViewHolder 中完成。
    override fun convert(holder: RecyclerViewHolder, item: QuestionEntity) {
    }
}
