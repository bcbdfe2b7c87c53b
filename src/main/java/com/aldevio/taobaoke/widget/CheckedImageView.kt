/*
 * Implements Checkable on an image view by tinting it: when it is checked and XML gave a nonzero
 * checked colour, that colour is set as a colour filter; otherwise the filter is cleared.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import com.aldevio.taobaoke.R

class CheckedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr), Checkable {

    @ColorInt
    private var checkedColor = 0

    private var checked = false

    override fun toggle() {

    }

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CheckedImageView);

        checked = typeArray.getBoolean(R.styleable.CheckedImageView_checked, false)
        // A value of 0 marks no checked colour, and setTintColor then never tints.
        checkedColor = typeArray.getColor(R.styleable.CheckedImageView_checked_color, 0)

        typeArray.recycle()

        // Applies the checked state read from XML, so the first draw already shows the right tint.
        setTintColor()
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        setTintColor()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    private fun setTintColor() {
        // Because 0 is the unset marker, a fully transparent checked colour behaves the same as
        // having none.
        if (checked && checkedColor != 0) {
            setColorFilter(checkedColor)
        } else {
            clearColorFilter()
        }
    }

}
