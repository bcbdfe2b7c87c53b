/*
 * Draws a row of dots spread evenly across the view's width, with one dot highlighted. The
 * highlight advances by one position every 400 ms. XML attributes set the dot count, the two
 * colors, the starting index, and the dot size. onMeasure computes the spacing between dots. Each
 * onDraw draws the dots, increments currentCircleIndex, and schedules another draw, so the
 * animation keeps going as long as the view is redrawn.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.util.DimenUtils

class MarqueeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    private val circlePaint = Paint()

    private val currentCirclePaint = Paint()

    /**
     * Dot diameter in pixels, which is 10 unless the mvCircleSize attribute is set.
     */
    var circleSize = 10

    var circleCount = 0

    var circleColor = Color.GRAY

    var currentCircleColor = Color.RED

    var currentCircleIndex = 0

    /**
     * Gap in pixels between adjacent dots, computed in onMeasure.
     */
    var distance = 0


    init {
        attributeSet?.let {
            val array =
                context.obtainStyledAttributes(attributeSet, R.styleable.MarqueeView)
            val count = array.indexCount
            for (i in 0 until count) {
                val attr = array.getIndex(i)
                if (attr == R.styleable.MarqueeView_mvCircleCount) {
                    circleCount = array.getInt(attr, 0)
                } else if (attr == R.styleable.MarqueeView_mvCircleColor) {
                    circleColor = array.getColor(attr, circleColor)
                } else if (attr == R.styleable.MarqueeView_mvCurrentCircleIndex) {
                    currentCircleIndex = array.getInteger(attr, 0)
                } else if (attr == R.styleable.MarqueeView_mvCurrentCircleColor) {
                    currentCircleColor = array.getColor(attr, currentCircleColor)
                } else if (attr == R.styleable.MarqueeView_mvCircleSize) {
                    circleSize = array.getDimensionPixelOffset(attr, DimenUtils.dip2px(context, 6f))
                }
            }
            array.recycle()
        }
        // An index above the count is reset to 0. Other values are wrapped by the modulo in
        // onDraw.
        if (currentCircleIndex > circleCount) {
            currentCircleIndex = 0
        }
        circlePaint.color = circleColor
        circlePaint.isAntiAlias = true
        circlePaint.strokeWidth = circleSize.toFloat()
        currentCirclePaint.color = currentCircleColor
        currentCirclePaint.isAntiAlias = true
        currentCirclePaint.strokeWidth = circleSize.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (circleCount > 1) {
            // The space left after the dots is shared among the count - 1 gaps. For a width of
            // 100, a size of 10, and a count of 3, distance is (100 - 30) / 2 = 35. The dots then
            // sit at x = 5, 50, and 95, touching both edges. With a single dot, distance stays 0
            // and the dot sits at x = circleSize / 2.
            distance = ((1f * measuredWidth - circleSize * circleCount) / (circleCount - 1)).toInt()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (circleCount < 1) {
            return
        }
        val y = measuredHeight / 2f
        val radius = 1f * circleSize / 2
        // The highlighted dot is drawn 1px smaller in radius than the others.
        val currentRadius = 1f * circleSize / 2 - 1
        for (i in 0 until circleCount) {
            val x = distance * i + (i + 0.5f) * circleSize
            // The modulo wraps the ever-growing index. With 3 dots, index 4 highlights dot 1.
            if (currentCircleIndex % circleCount == i) {
                canvas.drawCircle(x, y, currentRadius, currentCirclePaint)
            } else {
                canvas.drawCircle(x, y, radius, circlePaint)
            }
        }
        // Advancing the index and posting a delayed invalidate makes the next draw show the next
        // dot 400 ms later.
        currentCircleIndex++
        postInvalidateDelayed(400)
    }
}
