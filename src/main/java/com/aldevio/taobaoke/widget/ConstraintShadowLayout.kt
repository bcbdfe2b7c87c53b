/*
 * A ConstraintLayout that reads its shadow and background attributes once in init and paints them
 * itself. A shadow is set up only when both a colour and a positive size are given: type 1 goes
 * through ShadowUtils, and any other type is set as a ShadowDrawable background. A non-zero
 * background colour is drawn in onDraw as a rounded rect inset by the shadow size, so the shadow
 * shows around it.
 */
package com.aldevio.taobaoke.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import com.aldevio.taobaoke.R
import com.blankj.utilcode.util.ShadowUtils

class ConstraintShadowLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * 阴影类型
     */
    private var shadowType = 1;

    /**
     * 圆角
     */
    private var shadowCornerRadius = 0f

    /**
     * 阴影颜色
     */
    private var shadowColor = 0

    /**
     * 背景颜色
     */
    private var bgColor = 0

    /**
     * 阴影大小
     */
    private var shadowSize = 0f

    private var bgPaint: Paint? = null

    init {
        // Values are read by index (0 background colour, 1 shadow colour, 2 corner radius, 3 size,
        // 4 type), so these indices must match the order of entries in
        // R.styleable.ConstraintShadowLayout.
        val styleable = context.obtainStyledAttributes(attributeSet, R.styleable.ConstraintShadowLayout)
        shadowCornerRadius = styleable.getDimension(2, 0f)
        shadowColor = styleable.getColor(1, 0)
        bgColor = styleable.getColor(0, 0)
        shadowSize = styleable.getDimension(3, 0f)
        // Stays 1 when the attribute is absent.
        shadowType = styleable.getInt(4, shadowType)


        styleable.recycle()

        if (shadowColor != 0 && shadowSize > 0){
            if (shadowType == 1){
                val config = ShadowUtils.Config()
                config.setShadowSize(shadowSize.toInt())
                config.setShadowMaxSize(shadowSize.toInt())
                config.setShadowRadius(shadowCornerRadius)
                config.setShadowColor(shadowColor)
                ShadowUtils.apply(this,config)
            }else{
                // The type value is passed on to the drawable unchanged.
                val builder = ShadowWrapper.ShadowDrawable.Builder(shadowColor, shadowSize.toInt(), shadowType)
                builder.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(
                    this,
                    builder.build()
                )
            }

        }

        if (bgColor != 0) {
            bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint?.style = Paint.Style.FILL
            bgPaint?.color = bgColor
            // A ViewGroup without a background skips onDraw unless told it draws.
            setWillNotDraw(false)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        // onDraw runs before the children are drawn, so the fill lies beneath them.
        super.onDraw(canvas)
        if (bgPaint != null) {
            // Example: a 300 x 120 view with shadowSize 10 fills from 10 to 290 across and from 10
            // to 110 down, leaving a 10px band on each side for the shadow.
            var rectF = RectF(
                shadowSize,
                shadowSize,
                measuredWidth.toFloat() - shadowSize,
                measuredHeight.toFloat() - shadowSize
            )

            canvas?.drawRoundRect(rectF, shadowCornerRadius, shadowCornerRadius, bgPaint!!)
        }
    }

}
