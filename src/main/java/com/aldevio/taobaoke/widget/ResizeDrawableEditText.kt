/*
 * Lets an edit text size its left and right compound drawables from layout attributes instead of
 * their intrinsic size. The init block reads the sizes, and the override of
 * setCompoundDrawablesWithIntrinsicBounds applies them. onFinishInflate then pushes the
 * already-set drawables through that override once the sizes are known.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.EditText
import com.aldevio.taobaoke.R

class ResizeDrawableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EditText(context, attrs, defStyleAttr) {

    /**
     * A value of 0, which is what an absent attribute leaves, keeps the drawable's intrinsic size
     * on that axis.
     */
    private var drawableLeftWidth: Int = 0
    private var drawableLeftHeight: Int = 0
    private var drawableRightWidth: Int = 0
    private var drawableRightHeight: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ResizeDrawableEditText).apply {
            for (i in 0 until indexCount) {
                val index = getIndex(i)
                when (index) {
                    R.styleable.ResizeDrawableEditText_drawableLeftWidth -> {
                        drawableLeftWidth = getDimensionPixelOffset(index, 0)
                    }
                    R.styleable.ResizeDrawableEditText_drawableLeftHeight -> {
                        drawableLeftHeight = getDimensionPixelOffset(index, 0)
                    }
                    R.styleable.ResizeDrawableEditText_drawableRightWidth -> {
                        drawableRightWidth = getDimensionPixelOffset(index, 0)
                    }
                    R.styleable.ResizeDrawableEditText_drawableRightHeight -> {
                        drawableRightHeight = getDimensionPixelOffset(index, 0)
                    }
                }
            }
        }.recycle()
    }

    /**
     * Drawables from XML are applied while the superclass constructor runs, before the init block
     * has read the sizes, so they start with intrinsic bounds.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Re-apply the drawables so the configured sizes take effect
        compoundDrawables.apply {
            setCompoundDrawablesWithIntrinsicBounds(
                get(0),
                get(1),
                get(2),
                get(3)
            )
        }
    }

    /**
     * Each axis is chosen separately; for example, drawableLeftWidth 40 with no height on a 24x24
     * icon gives bounds of 40x24.
     */
    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        // Only left and right are resized; top and bottom get their intrinsic sizes.
        left?.setBounds(0, 0, if (drawableLeftWidth > 0) drawableLeftWidth else left.intrinsicWidth, if (drawableLeftHeight > 0) drawableLeftHeight else left.intrinsicHeight)
        top?.setBounds(0, 0, top.intrinsicWidth, top.intrinsicHeight)
        bottom?.setBounds(0, 0, bottom.intrinsicWidth, bottom.intrinsicHeight)
        right?.setBounds(0, 0, if (drawableRightWidth > 0) drawableRightWidth else right.intrinsicWidth, if (drawableRightHeight > 0) drawableRightHeight else right.intrinsicHeight)
        // Unlike the overridden method, this call keeps the bounds set just above.
        setCompoundDrawables(left, top, right, bottom)
    }
}
