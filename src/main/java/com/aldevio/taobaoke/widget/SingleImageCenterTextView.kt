/*
 * Centers a text view's text and a single compound drawable as one block. setCompoundDrawables
 * picks the gravity from which sides hold drawables. onDraw translates the canvas by half the
 * spare width or height and then calls the normal drawing. The first non-null drawable, in the
 * order left, top, right, bottom, decides which case applies, and its intrinsic size is used as
 * its size.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity

import kotlin.jvm.JvmOverloads

/**
 *  Text和Drawable整体居中显示
 */
class SingleImageCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : androidx.appcompat.widget.AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        for (i in 0 until compoundDrawables.size) {
            if (i == 0 || i == 2) {
                if (compoundDrawables[i] != null) {
                    gravity = Gravity.CENTER_VERTICAL
                }
            } else {
                if (compoundDrawables[i] != null) {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val drawable = getTargetDrawable()
        if (null != drawable) {
            if (drawable == compoundDrawables[0]) {
                // Example: width 180, text 50, padding 10 and drawable 20 give 80, a shift of 50.
                val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.intrinsicWidth
                canvas?.translate((width - contentWidth) / 2, 0f)
            } else if (drawable == compoundDrawables[1]) {
                val rect = Rect()
                val str = text.toString()
                paint.getTextBounds(str, 0, str.length, rect)
                val contentHeight = rect.height() + drawable.intrinsicHeight + compoundDrawablePadding
                canvas?.translate(0f, (height - contentHeight) / 2f)
            } else if (drawable == compoundDrawables[2]) {
                val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.intrinsicWidth
                // The right padding takes all the leftover width, so 180 and 80 give 100. The
                // drawable is then drawn right after the text rather than at the far edge, before
                // the shift.
                setPadding(paddingLeft, paddingTop, (width - contentWidth).toInt(), paddingBottom)
                canvas?.translate((width - contentWidth) / 2, 0f)
            } else {
                // lineHeight is an Int, so the bottom padding is a whole-pixel value; the top case
                // measures glyph bounds instead.
                val contentHeight = lineHeight + drawable.intrinsicHeight + compoundDrawablePadding
                setPadding(paddingLeft, paddingTop, paddingRight, height - contentHeight)
                canvas?.translate(0f, (height - contentHeight) / 2f)
            }
        }
        super.onDraw(canvas)
    }

    private fun getTargetDrawable(): Drawable? {
        compoundDrawables.forEach {
            it?.apply {
                return it
            }
        }
        return null
    }
}
