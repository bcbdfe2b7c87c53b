/*
 * Shows a float as formatted text and can animate it from its current value to a target. An
 * ObjectAnimator drives the "number" property, whose setter reformats the text on every frame
 * using the format chosen by the last animation call.
 */
package com.aldevio.taobaoke.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView

class NumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Assigning reformats at once; for example, 3.7f shows "4" with INTREGEX and "3.70" with
     * FLOATREGEX.
     */
    var number = 0f
        set(value) {
            field = value
            val s = String.format(regex, value)
            text = s
        }
    private var regex = INTREGEX

    fun setNumber(number: Int) {
        this.number = number.toFloat()
    }
    private var objectAnimator: ObjectAnimator? = null

    fun showNumberWithAnimation(
        number: Float,
        regex: String = INTREGEX,
        duration: Long = 1500,
    ) {
        // Set before the animator starts so every frame uses the new format; an empty string falls
        // back to the whole-number format.
        this.regex = if (TextUtils.isEmpty(regex)) {
            INTREGEX
        } else {
            regex
        }
        if (objectAnimator != null && objectAnimator!!.isRunning) {
            objectAnimator?.cancel()
            objectAnimator = null
        }
        // Starts from the value now shown, so a run that replaces a cancelled one continues from
        // where it stopped instead of jumping.
        objectAnimator =
            ObjectAnimator.ofFloat(this, "number", this.number, number).also {
                it.duration = duration
                it.interpolator = AccelerateDecelerateInterpolator()
                it.start()
            }
    }

    /**
     * 视图脱离窗口时取消正在运行的数字动画。
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (objectAnimator != null && objectAnimator!!.isRunning) {
            objectAnimator?.cancel()
            objectAnimator = null
        }
    }

    companion object {
        val INTREGEX = "%1$01.0f"
        val FLOATREGEX = "%1$01.2f"
        val ONEREGEX = "%1$01.1f"
    }
}
