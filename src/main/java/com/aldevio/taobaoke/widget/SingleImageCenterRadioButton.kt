/*
 * Centers a radio button's text and one compound drawable together as a single block. Setting
 * drawables picks a gravity from the sides they occupy. onDraw then shifts the canvas by half the
 * leftover space before the normal drawing, so the block lands in the middle. Only the first
 * non-null drawable, checked in the order left, top, right, bottom, steers the centering. Its size
 * comes from its bounds, which setCompoundDrawables expects to be set already.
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
open class SingleImageCenterRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.appcompat.widget.AppCompatRadioButton(context, attrs) {

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        // Later sides overwrite earlier ones, so with both a left and a top drawable the gravity
        // ends up as CENTER_HORIZONTAL.
        for (i in 0 until compoundDrawables.size) {
            //left or right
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
                // Example: width 200, text 60, padding 8 and drawable 32 give 100, so the canvas
                // shifts right by 50.
                val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.bounds.width()
                canvas?.translate((width - contentWidth) / 2, 0f)
            } else if (drawable == compoundDrawables[1]) {
                val rect = Rect()
                val str = text.toString()
                paint.getTextBounds(str, 0, str.length, rect)
                // Uses the tight glyph bounds of the text, not the line height, to size the
                // vertical block.
                val contentHeight = rect.height() + drawable.bounds.height() + compoundDrawablePadding
                canvas?.translate(0f, (height - contentHeight) / 2f)
            } else if (drawable == compoundDrawables[2]) {
                val contentWidth = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.bounds.width()
                val rightPadding = (width - contentWidth).toInt()
                // setPadding asks for a new layout, so it is called only when the value differs;
                // otherwise every draw would request another pass.
                if (paddingRight != rightPadding) {
                    setPadding(paddingLeft, paddingTop, rightPadding, paddingBottom)
                }
                canvas?.translate((width - contentWidth) / 2, 0f)
            } else {
                val contentHeight = lineHeight + drawable.bounds.height() + compoundDrawablePadding
                val bottomPadding = height - contentHeight
                if (paddingBottom != bottomPadding) {
                    setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
                }
                canvas?.translate(0f, (height - contentHeight) / 2f)
            }
        }
        super.onDraw(canvas)
    }

    private fun getTargetDrawable(): Drawable? {
        compoundDrawables.forEach {
            it?.apply { return it }
        }
        return null
    }
}
