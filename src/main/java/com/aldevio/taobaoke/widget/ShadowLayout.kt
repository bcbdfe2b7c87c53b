/*
 * Reads shadow and fill settings from the ShadowLayout attributes once in init, then draws in two
 * layers: a shadow set up before any drawing, and an optional rounded fill painted in onDraw. A
 * shadowType of 1 hands the view to ShadowUtils, and any other value installs a
 * ShadowWrapper.ShadowDrawable as the background. The fill rectangle is inset by shadowSize on
 * every side so the shadow stays visible around it. The settings are fixed after construction
 * because the class has no setters.
 */
package com.aldevio.taobaoke.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.aldevio.taobaoke.R
import com.blankj.utilcode.util.ShadowUtils

import kotlin.jvm.JvmOverloads

/**
 * 自定义阴影布局
 *
 */
class ShadowLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attributeSet, defStyleAttr) {
    private var shadowCornerRadius: Float = 0F
    private var shadowColor: Int = 0
    private var bgColor: Int = 0
    private var shadowSize: Float = 0F
    private var shadowType: Int = 0
    /**
     * Stays null when bgColor is 0, which makes the fill in onDraw a no-op, so a fully transparent
     * color also means no fill.
     */
    private var bgPaint: Paint? = null

    init {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowLayout)
        shadowCornerRadius = typeArray.getDimension(R.styleable.ShadowLayout_shadowCornerRadius, 0F)
        shadowColor = typeArray.getColor(R.styleable.ShadowLayout_shadowColor, 0)
        bgColor = typeArray.getColor(R.styleable.ShadowLayout_bgColor, 0)
        shadowSize = typeArray.getDimension(R.styleable.ShadowLayout_shadowSize, 0F)
        // If the attribute is absent, the field's initial 0 is kept, which selects the drawable
        // branch below.
        shadowType = typeArray.getInt(R.styleable.ShadowLayout_shadowType, shadowType)
        typeArray.recycle()
        //设置阴影
        if (shadowColor != 0 && shadowSize > 0) {
            if (shadowType == 1) {
                ShadowUtils.apply(this, ShadowUtils.Config().apply {
                    setShadowSize(shadowSize.toInt())
                    setShadowMaxSize(shadowSize.toInt())
                    setShadowRadius(shadowCornerRadius)
                    setShadowColor(shadowColor)
                })
            } else {
                val builder = ShadowWrapper.ShadowDrawable.Builder(shadowColor, shadowSize.toInt(), shadowType)
                builder.setShadowCornerRadius(shadowCornerRadius)
                ViewCompat.setBackground(this, builder.build())
            }
        }
        //设置背景画笔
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
        super.onDraw(canvas)
        bgPaint?.apply {
            // For example, 100x40 with shadowSize 6 gives (6, 6, 94, 34). The RectF is allocated
            // on every draw, which is why the DrawAllocation lint is suppressed.
            val rectF = RectF(shadowSize, shadowSize, measuredWidth - shadowSize, measuredHeight - shadowSize)
            canvas?.drawRoundRect(rectF, shadowCornerRadius, shadowCornerRadius, this)
        }
    }

}
