/*
 * Holds ShadowDrawable, a Drawable that draws a filled rounded rectangle with a blurred shadow
 * around it. Builder collects the color, size and corner radius, and build creates the drawable.
 * One paint, set up at construction, serves every draw, alpha change and color filter change.
 */
package com.aldevio.taobaoke.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 阴影背景：shadowType为1的阴影由ShadowUtils画，其它类型用ShadowDrawable
 */
object ShadowWrapper {

    /**
     * 在四周留出shadowSize(px)画阴影，中间是圆角为shadowCornerRadius的矩形
     */
    class ShadowDrawable private constructor(shadowColor: Int, private val shadowSize: Int, private val shadowCornerRadius: Float) : Drawable() {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = shadowColor
            // The shadow layer blurs shadowSize px in the same color with no offset, so it spreads
            // evenly on all sides.
            setShadowLayer(shadowSize.toFloat(), 0f, 0f, shadowColor)
        }

        override fun draw(canvas: Canvas) {
            val rect = RectF(bounds)
            // Insetting by shadowSize keeps the blur inside the bounds: 100x50 bounds with size 8
            // draw the rectangle from (8,8) to (92,42).
            rect.inset(shadowSize.toFloat(), shadowSize.toFloat())
            canvas.drawRoundRect(rect, shadowCornerRadius, shadowCornerRadius, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        class Builder(private val shadowColor: Int, private val shadowSize: Int, shadowType: Int) {

            private var shadowCornerRadius = 0f

            fun setShadowCornerRadius(shadowCornerRadius: Float): Builder {
                this.shadowCornerRadius = shadowCornerRadius
                return this
            }

            fun build(): Drawable = ShadowDrawable(shadowColor, shadowSize, shadowCornerRadius)
        }
    }
}
