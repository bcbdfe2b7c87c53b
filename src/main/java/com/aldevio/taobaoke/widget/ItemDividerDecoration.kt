/*
 * Spaces RecyclerView items using gaps set through its Builder. With a GridLayoutManager, it puts
 * vGap above each row after the first and firstRowMarginTop above the first row, and it splits
 * hGap among the columns. With a LinearLayoutManager, it applies the same top rules per item and
 * adds lastRowMarginBottom under the last item. Other layout managers get no offsets. The
 * decoration keeps a reference to its builder and reads it each time, so setter calls made after
 * build() change the offsets it reports.
 */
package com.aldevio.taobaoke.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The constructor is private, so instances come only from Builder.build().
 */
class ItemDividerDecoration private constructor(private val builder: Builder) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val position = layoutManager.getPosition(view)
            val spanSizeLookup = layoutManager.spanSizeLookup
            val spanCount = layoutManager.spanCount
            // The span group index is the row an item sits in, so group 0 is the first row.
            val groupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount)
            val spanIndex = spanSizeLookup.getSpanIndex(position, spanCount)
            val spanSize = spanSizeLookup.getSpanSize(position)
            if (groupIndex > 0) {
                outRect.top = builder.vGap
            } else {
                outRect.top = builder.firstRowMarginTop
            }
            // Left grows and right shrinks with span index, so outer edges get 0 and each
            // single-span item loses the same width. For hGap 30 and spanCount 3, divideGap is 10
            // and left/right are 0/20, 10/10, 20/0.
            val divideGap = 1f * builder.hGap / spanCount
            outRect.left = getLeftMargin(divideGap, spanIndex)
            // The right edge is measured at the last span the item covers. This lets a multi-span
            // item keep the outer edges flush. For hGap 30 and spanCount 3, an item at span 0 with
            // size 2 gets left 0 and right 20 - 10 = 10.
            outRect.right =
                ((spanCount - 1) * divideGap - getLeftMargin(divideGap, spanIndex + spanSize - 1)).toInt()
        } else if (layoutManager is LinearLayoutManager) {
            val position = layoutManager.getPosition(view)
            val itemCount = layoutManager.itemCount
            // Same split as the timeline decoration: a lone item gets both the first-row top and
            // the last-row bottom.
            if (position == itemCount - 1) {
                if (itemCount == 1) {
                    outRect.top = builder.firstRowMarginTop
                    outRect.bottom = builder.lastRowMarginBottom
                } else {
                    outRect.top = builder.vGap
                    outRect.bottom = builder.lastRowMarginBottom
                }
            } else if (position > 0) {
                outRect.top = builder.vGap
            } else {
                outRect.top = builder.firstRowMarginTop
            }
        }
    }

    private fun getLeftMargin(eachGap: Float, spanIndex: Int) = (eachGap * spanIndex).toInt()


    class Builder {
        // Getters are exposed to Java under these names. Writes are private, so values are set
        // only through the chained setX methods, each of which returns the builder.
        @get:JvmName("getVGap")
        var vGap = 0
            private set

        @get:JvmName("getHGap")
        var hGap = 0
            private set

        @get:JvmName("getFirstRowMarginTop")
        var firstRowMarginTop = 0
            private set

        @get:JvmName("getLastRowMarginBottom")
        var lastRowMarginBottom = 0
            private set


        fun build(): ItemDividerDecoration {
            return ItemDividerDecoration(this)
        }

        fun setVGap(vGap: Int): Builder {
            this.vGap = vGap
            return this
        }

        fun setHGap(hGap: Int): Builder {
            this.hGap = hGap
            return this
        }

        fun setFirstRowMarginTop(marginTop: Int): Builder {
            firstRowMarginTop = marginTop
            return this
        }

        fun setLastRowMarginBottom(marginBottom: Int): Builder {
            lastRowMarginBottom = marginBottom
            return this
        }

    }
}
