/*
 * Sets horizontal spacing in a RecyclerView. The first item's left offset is firstMarginLeft and
 * every other item's is hGap; the last item also gets lastMarginRight on its right.
 */
package com.aldevio.taobaoke.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 横向列表的间隔(px)：第一个条目左边firstMarginLeft，条目之间hGap，最后一个条目右边lastMarginRight
 */
class HorizontalItemDividerDecoration(
    private val firstMarginLeft: Int,
    private val hGap: Int,
    private val lastMarginRight: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) firstMarginLeft else hGap
        // With a single item, that item takes both firstMarginLeft and lastMarginRight.
        if (position == state.itemCount - 1) {
            outRect.right = lastMarginRight
        }
    }
}
