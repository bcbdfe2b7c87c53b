/*
 * Draws a vertical timeline in the left gutter of a RecyclerView, with one filled dot per visible
 * item and dashed segments joining the dots. getItemOffsets reserves the vertical space:
 * firstMarginTop above the first item, vGap above each later item, and lastMarginBottom under the
 * last item. onDraw uses the same position cases to run the segments through that space. Only the
 * dot of adapter position 0, or of a lone item, uses currentColor, and every other dot uses
 * previousColor. circlePaint's color is changed for each child before its dot is drawn, so that
 * paint is shared state across the loop.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.util.DimenUtils

class DrawbackProcessTimeLine(
    context: Context
) : RecyclerView.ItemDecoration() {

    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var currentColor = Color.parseColor("#C80000")
    private var previousColor = Color.parseColor("#EEB2B2")
    /**
     * The dot and the line share this x. lineStartX and lineStopX both equal it, so every segment
     * is vertical.
     */
    private var centerX = 1f * DimenUtils.dip2px(context, 22.25f)
    private var lineStartX = centerX
    private var lineStopX = centerX
    private var marginTop = 1f * DimenUtils.dip2px(context, 14f)
    private var strokeWidth = 4f
    private var circleRadius = 1f * DimenUtils.dip2px(context, 3.25f)
    private val firstMarginTop = DimenUtils.dip2px(context, 18.5f)

    private val vGap = DimenUtils.dip2px(context, 22.5f)
    private val lastMarginBottom = DimenUtils.dip2px(context, 18.5f)

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = strokeWidth
        // The segments are dashed with 10px on and 10px off, starting at phase 0.
        linePaint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        linePaint.color = previousColor
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = currentColor
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val layoutManager = parent.layoutManager
        layoutManager?.let {
            val itemCount = layoutManager.itemCount
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val circleY = child.top.toFloat() + marginTop
                val lineY = 1f * child.top
                // getItemOffsets puts vGap above each later item, so child.bottom + vGap reaches
                // the next child's top. For a bottom of 300 and a vGap of 60, the segment ends at
                // 360.
                val nextLineY = 1f * child.bottom + vGap
                val position = parent.getChildAdapterPosition(child)
                // A last item that is also the only item has no neighbours, so it gets a dot and
                // no segments.
                if (position == itemCount - 1) {
                    if (itemCount == 1) {
                        circlePaint.color = currentColor
                        c.drawCircle(centerX, circleY, circleRadius, circlePaint)
                    } else {
                        circlePaint.color = previousColor
                        // This segment runs from the child's top down to 5px above the dot's edge.
                        // The gap keeps the dashes off the dot.
                        c.drawLine(lineStartX, lineY, lineStopX, circleY - circleRadius - 5, linePaint)
                        c.drawCircle(centerX, circleY, circleRadius, circlePaint)
                    }
                } else if (position > 0) {
                    // Middle items draw two segments: one up to the gap above, and one from 5px
                    // below the dot down to the next child.
                    circlePaint.color = previousColor
                    c.drawLine(lineStartX, lineY, lineStopX, circleY - circleRadius - 5, linePaint)
                    c.drawLine(
                        lineStartX,
                        circleY + circleRadius + 5,
                        lineStopX,
                        nextLineY,
                        linePaint
                    )
                    c.drawCircle(centerX, circleY, circleRadius, circlePaint)
                } else {
                    // This branch covers position 0. It also covers RecyclerView.NO_POSITION (-1),
                    // which a child can have while it is being removed. Only a downward segment is
                    // drawn here.
                    circlePaint.color = currentColor
                    c.drawLine(
                        lineStartX,
                        circleY + circleRadius + 5,
                        lineStopX,
                        nextLineY,
                        linePaint
                    )
                    c.drawCircle(centerX, circleY, circleRadius, circlePaint)
                }
            }
        }
    }

    /**
     * Each case here must match the case in onDraw. The segments assume exactly these offsets.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        layoutManager?.let {
            val itemCount = layoutManager.itemCount
            val position = parent.getChildAdapterPosition(view)
            if (position == itemCount - 1) {
                if (itemCount == 1) {
                    outRect.top = firstMarginTop
                    outRect.bottom = lastMarginBottom
                } else {
                    outRect.top = vGap
                    outRect.bottom = lastMarginBottom
                }
            } else if (position > 0) {
                outRect.top = vGap
            } else {
                outRect.top = firstMarginTop
            }
        }
    }
}
