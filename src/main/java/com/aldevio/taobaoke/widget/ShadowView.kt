/*
 * Gives a plain View an attribute-driven shadow and a rounded fill. Init reads the ShadowView
 * attributes and installs either a ShadowUtils shadow (type 1) or a ShadowWrapper.ShadowDrawable
 * background (any other type). It prepares a fill paint only for a nonzero bgColor. onDraw then
 * paints that fill over whatever the background drew, inset by shadowSize. Nothing changes after
 * construction, so the shadow and the fill are set once per instance.
 */
package com.aldevio.taobaoke.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

import com.aldevio.taobaoke.R
import com.blankj.utilcode.util.ShadowUtils

import kotlin.jvm.JvmOverloads

/**
 * 自定义阴影视图
 *
 */
class ShadowView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {
    private var shadowCornerRadius: Float = 0F
    private var shadowColor: Int = 0
    private var bgColor: Int = 0
    private var shadowSize: Float = 0F
    private var shadowType: Int = 0
    private var bgPaint: Paint? = null

    init {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowView)
        shadowCornerRadius = typeArray.getDimension(R.styleable.ShadowView_shadowCornerRadius, 0F)
        shadowColor = typeArray.getColor(R.styleable.ShadowView_shadowColor, 0)
        bgColor = typeArray.getColor(R.styleable.ShadowView_bgColor, 0)
        shadowSize = typeArray.getDimension(R.styleable.ShadowView_shadowSize, 0F)
        // If the attribute is absent, the current value 0 is kept, so the default is the drawable
        // branch.
        shadowType = typeArray.getInt(R.styleable.ShadowView_shadowType, shadowType)
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used afterwards.
        typeArray.recycle()
        //设置阴影
        if (shadowColor != 0 && shadowSize > 0) {
            if (shadowType == 1) {
                ShadowUtils.apply(this, ShadowUtils.Config().apply {
                    // Both the size and the max size get shadowSize truncated to an Int, so 4.7px
                    // becomes 4.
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
        // A plain View draws by default, unlike a ViewGroup, so onDraw runs without a
        // setWillNotDraw call.
        if (bgColor != 0) {
            bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bgPaint?.style = Paint.Style.FILL
            bgPaint?.color = bgColor
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bgPaint?.apply {
            // The fill is drawn over the background with its corners rounded by shadowCornerRadius. For
            // example, 60x60 with a size of 5 gives (5, 5, 55, 55).
            val rectF = RectF(shadowSize, shadowSize, measuredWidth - shadowSize, measuredHeight - shadowSize)
            canvas?.drawRoundRect(rectF, shadowCornerRadius, shadowCornerRadius, this)
        }
    }

}
