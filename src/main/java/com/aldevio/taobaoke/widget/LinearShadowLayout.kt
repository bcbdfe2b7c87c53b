/*
 * A LinearLayout that reads shadow and fill settings from XML attributes once, at construction,
 * and draws a rounded background. With a non-zero shadow color and a positive shadow size, shadow
 * type 1 hands the shadow to ShadowUtils. Any other type sets a ShadowWrapper.ShadowDrawable as
 * the view background. A non-zero bgColor separately creates a fill paint, which onDraw uses to
 * paint a rounded rect inset by shadowSize. The fields are private and set only in init, so the
 * attributes cannot be changed after construction.
 */
package com.aldevio.taobaoke.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.view.ViewCompat

import com.aldevio.taobaoke.R
import com.blankj.utilcode.util.ShadowUtils

class LinearShadowLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Type 1 is used when the XML does not set lsl_ShadowType.
     */
    private var shadowType: Int = 1
    private var shadowCornerRadius = 0f
    private var shadowColor: Int = 0
    private var bgColor: Int = 0
    private var shadowSize: Float = 0f
    private var bgPaint: Paint? = null

    init {
        val array =
            context.obtainStyledAttributes(attributeSet, R.styleable.LinearShadowLayout)
        shadowCornerRadius = array.getDimension(R.styleable.LinearShadowLayout_lsl_ShadowCornerRadius, 0f)
        shadowColor = array.getColor(R.styleable.LinearShadowLayout_lsl_ShadowColor, 0)
        bgColor = array.getColor(R.styleable.LinearShadowLayout_lsl_bgColor, 0)
        shadowSize = array.getDimension(R.styleable.LinearShadowLayout_lsl_ShadowSize, 0f)
        shadowType =
            array.getInt(R.styleable.LinearShadowLayout_lsl_ShadowType, shadowType)
        // The TypedArray is recycled once every attribute is read, and it is not touched after
        // this.
        array.recycle()
        // A zero shadow color or a non-positive size skips shadow setup entirely, whatever the
        // type.
        if (shadowColor != 0 && shadowSize > 0) {
            if (shadowType == 1) {
                val config = ShadowUtils.Config()
                config.setShadowSize(shadowSize.toInt()) // 设置阴影扩散大小
                config.setShadowMaxSize(shadowSize.toInt()) // 设置阴影最大扩散尺寸
                config.setShadowRadius(shadowCornerRadius) // 设置阴影圆角（需等于控件圆角，如果只是想矩形背景就设置为 0）
                config.setShadowColor(shadowColor) // 设置阴影颜色
                ShadowUtils.apply(this, config)
            } else {
                // Receives the shadow color, the shadow size truncated to whole pixels, and the
                // type, with the corner radius set separately.
                val build = ShadowWrapper.ShadowDrawable.Builder(shadowColor, shadowSize.toInt(), shadowType)
                build.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(this, build.build())
            }
        }
        // With bgColor 0, bgPaint stays null and onDraw adds nothing beyond the default drawing.
        if (bgColor != 0) {
            bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint?.style = Paint.Style.FILL
            bgPaint?.color = bgColor
            // A ViewGroup without a background skips onDraw unless told it draws.
            setWillNotDraw(false)
        }
    }

    /**
     * The lint suppression covers the RectF allocated on each draw.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bgPaint?.let {
            // Inset by shadowSize on each side so the fill sits inside the shadow. For a 200x100
            // view with shadowSize 8, the rect is 8,8 to 192,92. Corners are rounded by
            // shadowCornerRadius. Children are drawn after onDraw, so they cover this fill.
            val bgRect = RectF(
                shadowSize, shadowSize,
                measuredWidth - shadowSize,
                measuredHeight.toFloat() - shadowSize
            )
            canvas?.drawRoundRect(
                bgRect,
                shadowCornerRadius,
                shadowCornerRadius,
                it
            )
        }
    }
}
