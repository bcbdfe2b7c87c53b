/*
 * Builds a radio button whose image and text color follow its checked state, all read from layout
 * attributes. The init block reads sizes, drawables and colors, then sizes both drawables. Where
 * both drawables are given it combines them into a state list, and it places the image on one side
 * through setCustomDrawable, keeping whatever the other three sides hold.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import com.aldevio.taobaoke.R

class RadioButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : SingleImageCenterRadioButton(context, attributeSet) {

    // Drawable position: 0 = left, 1 = top, 2 = right, 3 = bottom
    var drawablePosition: Int = 1
    var checkedDrawable: Drawable? = null
    var unCheckedDrawable: Drawable? = null
    var drawableWidth: Int = 0
    var drawableHeight: Int = 0
    /**
     * 0 means unset: an absent color attribute leaves 0, so a fully transparent color given in XML
     * is also treated as unset.
     */
    var checkedTextColor: Int = 0
    var unCheckedTextColor: Int = 0

    init {
        drawablePosition = 1
        // Removes the standard radio circle so only the custom drawable is shown.
        buttonDrawable = null
        // getIndex walks only the attributes actually set, so absent ones keep the field values
        // declared above.
        context.obtainStyledAttributes(attributeSet, R.styleable.RadioButton).apply {
            (0 until indexCount).forEach {
                val i = getIndex(it)
                when (i) {
                    R.styleable.RadioButton_checkedDrawable -> checkedDrawable = getDrawable(i)
                    R.styleable.RadioButton_unCheckedDrawable -> unCheckedDrawable = getDrawable(i)
                    R.styleable.RadioButton_drawablePosition -> drawablePosition = getInt(
                        i,
                        1
                    )
                    R.styleable.RadioButton_drawableWidth -> drawableWidth =
                        getDimensionPixelOffset(i, 0)
                    R.styleable.RadioButton_drawableHeight -> drawableHeight =
                        getDimensionPixelOffset(i, 0)
                    R.styleable.RadioButton_checkedTextColor -> checkedTextColor =
                        getColor(i, Color.RED)
                    R.styleable.RadioButton_unCheckedTextColor -> unCheckedTextColor =
                        getColor(i, Color.GRAY)
                }
            }
        }.recycle()

        // setCompoundDrawables draws with the existing bounds, so these must be set first. An
        // explicit size wins on each axis separately; for example, drawableWidth 48 with no height
        // on a 64x64 image gives 48x64.
        checkedDrawable?.setBounds(
            Rect(
                0,
                0,
                if (drawableWidth > 0) drawableWidth else checkedDrawable!!.intrinsicWidth,
                if (drawableHeight > 0) drawableHeight else checkedDrawable!!.intrinsicHeight
            )
        )
        unCheckedDrawable?.setBounds(
            Rect(
                0,
                0,
                if (drawableWidth > 0) drawableWidth else unCheckedDrawable!!.intrinsicWidth,
                if (drawableHeight > 0) drawableHeight else unCheckedDrawable!!.intrinsicHeight
            )
        )

        var l: StateListDrawable? = null
        if (checkedDrawable != null && unCheckedDrawable != null) {
            l = StateListDrawable()
            // The checked entry goes first because a StateListDrawable picks the first matching
            // entry, and the empty set matches anything.
            l.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
            l.addState(intArrayOf(), unCheckedDrawable)
            // The list takes the checked image's bounds, so both states draw at that size.
            l.bounds = checkedDrawable!!.bounds
            setCustomDrawable(drawablePosition, l)
        }
        if (l == null && (checkedDrawable != null || unCheckedDrawable != null)) {
            // With only one drawable, it is shown unchanged in both states.
            setCustomDrawable(drawablePosition, checkedDrawable ?: unCheckedDrawable)
        }

        var colorsStates: ColorStateList? = null
        if (checkedTextColor != 0 && unCheckedTextColor != 0) {
            colorsStates = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                intArrayOf(checkedTextColor, unCheckedTextColor)
            )
            setTextColor(colorsStates)
        }
        // With only one color set, it is used regardless of state.
        if (colorsStates == null && (checkedTextColor != 0 || unCheckedTextColor != 0)) {
            setTextColor(if (checkedTextColor != 0) checkedTextColor else unCheckedTextColor)
        }
    }

    /**
     * Replaces only the side given by position and passes the other three current compound
     * drawables back unchanged; a position outside 0 to 3 changes nothing.
     */
    private fun setCustomDrawable(position: Int, drawable: Drawable?) {
        val compoundDrawable = compoundDrawables
        val left = compoundDrawable[0]
        val top = compoundDrawable[1]
        val right = compoundDrawable[2]
        val bottom = compoundDrawable[3]
        when (position) {
            0 -> setCompoundDrawables(drawable, top, right, bottom)
            1 -> setCompoundDrawables(left, drawable, right, bottom)
            2 -> setCompoundDrawables(left, top, drawable, bottom)
            3 -> setCompoundDrawables(left, top, right, drawable)
        }
    }
}
