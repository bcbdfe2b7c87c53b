/*
 * Draws a TextView whose compound drawables can be sized from XML, plus two optional badges: a dot
 * over the left drawable and a number badge to the left of the right drawable. The init block
 * reads the XML attributes into the size and badge fields, then builds the three paints from them.
 * onFinishInflate sends the current drawables back through the overridden
 * setCompoundDrawablesWithIntrinsicBounds so those sizes take effect. onDraw paints the badges and
 * only then calls super, so the text and drawables are drawn over them.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.aldevio.taobaoke.R

/**
 * Describe:自定义带小红点的TextView
 */
open class ResizeDrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    //需要显示的drawable的高宽属性集合

    private var drawableBottomHeight = 0
    private var drawableBottomWidth = 0
    private var drawableLeftHeight = 0
    private var drawableLeftWidth = 0
    private var drawableRightHeight = 0
    private var drawableRightWidth = 0
    private var drawableTopHeight = 0
    private var drawableTopWidth = 0

    /**
     * notify:角标显示
     * notifyMarginTop:角标距上距离
     * notifyMarginRight:角标距右距离
     * notifyBackground:角标背景颜色
     * notifySize:角标大小
     */
    var notify: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var notifyNum: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Read into notifyPaint only once, in init.
     */
    @ColorInt
    var notifyBackground: Int = Color.RED
    var notifySize: Float = 14f
    /**
     * Both margins are negative by default. At density 2 they become -4px and -10px, which moves
     * the dot up (cy adds marginTop) and to the right (cx subtracts marginRight).
     */
    var notifyMarginTop: Float = dip2px(-2f)
    var notifyMarginRight: Float = dip2px(-5f)
    var notifyNumTextColor: Int = 0xffffffff.toInt()
    /**
     * Raw pixels, not sp; it becomes the text paint's size in init.
     */
    var notifyNumTextSize: Int = 30

    @ColorInt
    var notifyNumBackground: Int = Color.RED
    var notifyNumShow: Boolean = false

    private var notifyPaint: Paint
    private var notifyNumPaint: Paint
    private var notifyNumTextPaint: TextPaint

    override fun onDraw(canvas: Canvas?) {
        if (notify) {
            // Index 0 is the left drawable. If there is none, no dot is drawn even when notify is
            // true.
            compoundDrawables[0]?.let {
                val rect = it.bounds
                // Worked example: paddingLeft 0, a 48px drawable and marginRight -10 give cx 58.
                // With a view height of 100, cy = 26 - 4 + 7 = 29, and the dot is drawn at x 51
                // with radius 7.
                val cx = paddingLeft + rect.width() - notifyMarginRight
                val cy = (measuredHeight - rect.height()) / 2f + notifyMarginTop + notifySize / 2
                //在左侧drawable的右上角绘制角标圆点
                canvas?.drawCircle(cx - notifySize / 2, cy, notifySize / 2, notifyPaint)
            }
        }
        if (notifyNumShow) {
            // A count of zero or less draws nothing, even when notifyNumShow is true.
            if (notifyNum > 0) {
                val numString = notifyNum.toString()
                val rect = Rect()
                //测量数字文本的边界
                notifyNumTextPaint.getTextBounds(numString, 0, numString.length, rect)
                // The right drawable's bounds start at 0, so bounds.right is its width. For
                // example, a view 300px wide with padding 0, a 40px drawable and 10dp = 20px gives
                // cx 240. With no right drawable, only the 10dp gap is subtracted.
                val cx = measuredWidth - paddingRight - (
                    (compoundDrawables[2]?.bounds?.right?.toFloat() ?: 0f) + dip2px(10f)
                )
                val cy = measuredHeight / 2f
                val marginLeft = cx - rect.width() / 2
                // The baseline sits half the text height below the centre, using integer division,
                // so the digits appear roughly centred on cy.
                val marginTop = cy + rect.height() / 2
                // A single digit gets a circle whose radius equals the text's bound height.
                if (numString.length <= 1) {
                    canvas?.drawCircle(
                        cx,
                        cy,
                        rect.height().toFloat(),
                        notifyNumPaint
                    )
                } else {
                    //多位数时绘制圆角矩形背景
                    val rectF = RectF(
                        cx - rect.width(),
                        cy - rect.height(),
                        cx + rect.width(),
                        cy + rect.height()
                    )
                    // The rectangle is twice the text's width and height, and its corner radius is
                    // half its height, so it forms a pill. For "12" with bounds 30x22, that is
                    // 60x44 with 22px corners.
                    canvas?.drawRoundRect(
                        rectF,
                        rectF.height() / 2, rectF.height() / 2, notifyNumPaint
                    )
                }
                canvas?.drawText(
                    numString,
                    0,
                    numString.length,
                    marginLeft,
                    marginTop,
                    notifyNumTextPaint
                )
            }
        }
        // Called after the badges, so the text and drawables paint on top of them.
        super.onDraw(canvas)
    }

    /**
     * The size fields are filled in init, which runs after the superclass constructor has already
     * applied the XML drawables. Re-sending the drawables here applies the configured sizes to
     * them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setCompoundDrawablesWithIntrinsicBounds(
            compoundDrawables[0],
            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }

    /**
     * Converts dp to pixels with the screen density; for example, 10dp is 20px at density 2.
     */
    private fun dip2px(f: Float): Float {
        return TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, this.context.resources.displayMetrics)
    }

    private fun sp2px(f: Float): Float {
        return TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_SP, f, this.context.resources.displayMetrics)
    }

    /**
     * 这里比较重要
     * 设置drawable相对TextView的位置，如左TextView插入一个图片，设置左边的资源为需要插入的drawable
     */
    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        var mTop = top
        var mRight = right
        var mLeft = left
        var mBottom = bottom
        // Width and height fall back to the intrinsic size independently. For example,
        // drawableLeftWidth 40 with height unset, on a 24x24 drawable, gives bounds 0,0,40,24.
        if (mLeft != null) {
            val intrinsicWidth =
                if (drawableLeftWidth > 0) drawableLeftWidth else mLeft.intrinsicWidth
            val intrinsicHeight =
                if (drawableLeftHeight > 0) drawableLeftHeight else mLeft.intrinsicHeight
            mLeft.setBounds(
                0, 0, intrinsicWidth, intrinsicHeight
            )
        }
        if (mRight != null) {
            val intrinsicWidth =
                if (drawableRightWidth > 0) drawableRightWidth else mRight.intrinsicWidth
            val intrinsicHeight =
                if (drawableRightHeight > 0) drawableRightHeight else mRight.intrinsicHeight
            mRight.setBounds(
                0,
                0,
                intrinsicWidth,
                intrinsicHeight
            )
        }
        if (mTop != null) {
            val intrinsicWidth =
                if (drawableTopWidth > 0) drawableTopWidth else mTop.intrinsicWidth
            val intrinsicHeight =
                if (drawableTopHeight > 0) drawableTopHeight else mTop.intrinsicHeight
            mTop.setBounds(
                0, 0, intrinsicWidth, intrinsicHeight
            )
        }
        if (mBottom != null) {
            val intrinsicWidth =
                if (drawableBottomWidth > 0) drawableBottomWidth else mBottom.intrinsicWidth
            val intrinsicHeight =
                if (drawableBottomHeight > 0) drawableBottomHeight else mBottom.intrinsicHeight
            mBottom.setBounds(
                0,
                0,
                intrinsicWidth,
                intrinsicHeight
            )
        }
        // setCompoundDrawables keeps the bounds set above, whereas the base method would reset
        // them to the intrinsic size.
        setCompoundDrawables(mLeft, mTop, mRight, mBottom)
    }

    init {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ResizeDrawableTextView)
            // Only attributes actually present in the XML are visited, so absent ones keep their
            // field defaults.
            val indexCount = typedArray.indexCount
            for (i in 0 until indexCount) {
                // Each literal is a position in R.styleable.ResizeDrawableTextView. A position
                // with no branch, such as 14, is read but not stored.
                when (typedArray.getIndex(i)) {
                    0 -> drawableBottomHeight =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    1 -> drawableBottomWidth =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    2 -> drawableLeftHeight =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    3 -> drawableLeftWidth =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    4 -> drawableRightHeight =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    5 -> drawableRightWidth =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    6 -> drawableTopHeight =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    7 -> drawableTopWidth =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 0)
                    // These setters call invalidate, which only schedules a redraw during
                    // construction.
                    8 -> notify = typedArray.getBoolean(typedArray.getIndex(i), false)
                    9 -> notifyBackground =
                        typedArray.getColor(typedArray.getIndex(i), Color.RED)
                    10 -> notifyMarginRight =
                        typedArray.getDimension(typedArray.getIndex(i), notifyMarginRight)
                    11 -> notifyMarginTop =
                        typedArray.getDimension(typedArray.getIndex(i), notifyMarginTop)
                    12 -> notifyNum = typedArray.getInt(typedArray.getIndex(i), 0)
                    13 -> notifyNumBackground =
                        typedArray.getColor(typedArray.getIndex(i), Color.RED)
                    15 -> notifyNumShow =
                        typedArray.getBoolean(typedArray.getIndex(i), false)
                    16 -> notifyNumTextColor =
                        typedArray.getColor(typedArray.getIndex(i), 0xffffffff.toInt())
                    17 -> notifyNumTextSize =
                        typedArray.getDimensionPixelOffset(typedArray.getIndex(i), 30)
                    18 -> notifySize = typedArray.getDimension(typedArray.getIndex(i), 14f)
                }
            }
            // The TypedArray must be recycled once all values have been copied out.
            typedArray.recycle()
        }
        // The paints are built after the attributes are read, so they take the XML colours and
        // text size. Later changes to those properties do not reach the paints.
        notifyPaint = Paint()
        notifyPaint.isAntiAlias = true
        notifyPaint.color = notifyBackground
        notifyNumPaint = Paint()
        notifyNumPaint.isAntiAlias = true
        notifyNumPaint.color = notifyNumBackground
        notifyNumTextPaint = TextPaint()
        notifyNumTextPaint.isAntiAlias = true
        notifyNumTextPaint.color = notifyNumTextColor
        notifyNumTextPaint.textSize = notifyNumTextSize.toFloat()
    }
}
