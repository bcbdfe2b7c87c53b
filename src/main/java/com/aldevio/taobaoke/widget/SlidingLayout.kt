/*
 * Lays out a FrameLayout in one of two ways, switched by isSliding. When sliding, child 0 sits at
 * the left padding, vertically centered, and each later ViewGroup child starts just past child 0's
 * right edge at full height. When not sliding, child 0 is collapsed to an empty rect and child 1
 * is placed at the left padding instead. onMeasure first lets FrameLayout measure, then remeasures
 * ViewGroup children to the layout's width minus their horizontal margins.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlin.jvm.JvmOverloads

class SlidingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val UNIT_DIP = 1
    }

    /**
     * Changing the flag requests layout so onLayout reruns with the other arrangement; setting the
     * same value does nothing.
     */
    var isSliding: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    private fun dip2px(source: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, source, context.resources.displayMetrics)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isSliding) {
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                if (i == 0) {
                    val left = paddingLeft + ((view.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
                    // Child 0 gets 2dp extra in both width and height, truncated to pixels, which
                    // is 6px at density 3.
                    val right = left + view.measuredWidth + dip2px(2F).toInt()
                    // Example: a height of 100 and a 40-tall child give top 30 and, at density 3,
                    // bottom 76.
                    val top = (measuredHeight - view.measuredHeight) / 2
                    val bottom = top + view.measuredHeight + dip2px(2F).toInt()
                    view.layout(left, top, right, bottom)
                } else if (view is ViewGroup) {
                    val preview = getChildAt(0)
                    // Uses child 0's right edge as just laid out, so this child's left edge moves
                    // with child 0's width.
                    val left = (((view.layoutParams) as? MarginLayoutParams)?.leftMargin ?: 0) + preview.right
                    val right = left + view.measuredWidth
                    val top = 0
                    val bottom = measuredHeight
                    view.layout(left, top, right, bottom)
                }
            }
        } else {
            if (childCount >= 1) {
                // A zero rect keeps child 0 attached but gives it no area.
                getChildAt(0).layout(0, 0, 0, 0)
                // with a single child there is no second view to place
                val view: View = getChildAt(1) ?: return
                val left = (((view.layoutParams) as? MarginLayoutParams)?.leftMargin ?: 0) + paddingLeft
                val right = left + view.measuredWidth
                val top = 0
                val bottom = measuredHeight
                view.layout(left, top, right, bottom)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is ViewGroup) {
                val mode = MeasureSpec.getMode(widthMeasureSpec)
                // measureChild subtracts the padding itself, so only the margins are removed here.
                val width = measuredWidth - (((view.layoutParams) as? MarginLayoutParams)?.leftMargin ?: 0) - (((view.layoutParams) as? MarginLayoutParams)?.rightMargin ?: 0)
                measureChild(view, MeasureSpec.makeMeasureSpec(width, mode), heightMeasureSpec)
            }
        }
    }
}
