/*
 * Lists the questions of one group, where tapping a question shows its answer and hides any other.
 * clickPosition holds the tapped position or -1, and the click handler toggles it and rebinds
 * every row. On bind, the selected state drives bold text, answer visibility and the dividers
 * around the open question.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Typeface
import android.view.View
import androidx.core.view.isVisible
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.QuestionInnerEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import kotlinx.android.synthetic.main.item_list_qa_inner.*

class QuestionInnerAdapter : BaseQuickAdapter<QuestionInnerEntity, RecyclerViewHolder>(R.layout.item_list_qa_inner),
    OnItemChildClickListener {

    private var clickPosition = -1

    init {
        // Only the question view is registered, which is why onItemChildClick does not check the
        // view id.
        addChildClickViewIds(R.id.question)
        setOnItemChildClickListener(this)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Same toggle as the outer list: a second tap on the open question closes it.
        clickPosition = if (position == clickPosition) -1 else position
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (holder.itemViewType) {
            EMPTY_VIEW,
            HEADER_VIEW,
            FOOTER_VIEW,
            LOAD_MORE_VIEW -> return
            else -> {
                val entity = data[position - headerLayoutCount]
                val questionView = holder.question
                questionView.tag = position
                questionView.text = entity.title
                val answerView = holder.answer
                answerView.text = entity.content
                questionView.isSelected = clickPosition == position

                // The top divider shows on the first row and above the open question.
                holder.topDivider.isVisible = questionView.isSelected || position == 0

                questionView.typeface = if (clickPosition == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

                answerView.isVisible = questionView.isSelected
                // The bottom divider shows only under an open question that is not the last. For
                // example, with three questions it shows when position 1 is open but not when
                // position 2 is open.
                holder.bottomDivider.isVisible = questionView.isSelected && position != data.lastIndex
            }
        }

    }

    // 数据绑定在 onBindViewHolder 中完成。
    override fun convert(holder: RecyclerViewHolder, item: QuestionInnerEntity) {
    }
}
