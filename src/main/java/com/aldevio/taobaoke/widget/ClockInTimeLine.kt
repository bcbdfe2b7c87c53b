/*
 * Draws a horizontal clock-in timeline behind the day items of a RecyclerView. For each visible
 * child it draws a connecting line, a circle along the list's top edge, and either a check-in icon
 * or the day's coin amount inside the circle. getItemOffsets spaces the items with equal gaps
 * (hGap) and outer margins, and onDraw draws each connecting line in two halves that meet in the
 * middle of a gap. Each day's state comes from ClockInAdapter.data, indexed by adapter position.
 * The three paints are shared by all children, so each branch sets their colours before drawing.
 * Items are split into first, middle and last, because only the first and the last have a
 * neighbour on one side only.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ClockInAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.util.DimenUtils

/**
 * Must be attached to a RecyclerView whose adapter is a ClockInAdapter; onDraw casts the adapter,
 * and any other or missing adapter makes that cast throw.
 */
class ClockInTimeLine constructor(private val context: Context) : RecyclerView.ItemDecoration() {

    /**
     * 完成打卡颜色
     */
    private val clockInColor = Color.parseColor("#FFFFD30B")

    /**
     * 未完成打卡颜色
     */
    private val grayColor = Color.parseColor("#FFF2F2F2")

    /**
     * 灰色文字
     */
    private val grayTxtColor = Color.parseColor("#FF999999")

    /**
     * Fills the circles and is also passed to drawBitmap for the icon.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Set to 12sp in init only to measure the gaps, then left at 10sp for the numbers drawn in the
     * circles.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 线的宽度
     */
    private var strokeWidth = DimenUtils.dip2px(context, 3f).toFloat()

    /**
     * 圆点半径
     */
    private var circleRadius = DimenUtils.dip2px(context, 9f)

    /**
     * 圆点中心的y
     */
    private var centerY = circleRadius.toFloat()

    /**
     * 完成打卡的图标距顶部的距离
     */
    private var clockInIconTop = DimenUtils.dip2px(context, 4f).toFloat()

    /**
     * One rect reused for every child's text box instead of a new one per draw.
     */
    private val bounds = RectF()

    private var fontMetrics: Paint.FontMetricsInt

    /**
     * Left offset of the first item, and how far its lead-in line reaches past the child's left
     * edge.
     */
    private val firstMarginStart = DimenUtils.dip2px(MyApp.instance, 13f)
    /**
     * Right offset of the last item, and how far its trailing line runs past the child's right
     * edge.
     */
    private val lastMarginEnd = DimenUtils.dip2px(MyApp.instance, 13f)

    /**
     * 相邻两项之间的间隔
     */
    private var hGap = 0

    /**
     * 打卡的icon
     */
    private val clockInIcon: Bitmap by lazy {
        // Decoded the first time a clocked-in day is drawn, then kept for the decoration's
        // lifetime.
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_life_clock_in
        )
    }

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = strokeWidth
        linePaint.color = grayColor
        textPaint.textSize = DimenUtils.sp2px(context, 12f)
        fontMetrics = textPaint.fontMetricsInt
        // Measured while the text size is still 12sp, before it drops to 10sp below; the gap
        // formula treats each of the seven items as this wide.
        val textSize = textPaint.measureText("第四天")
        // Example: a 1080px screen, 52dp = 156px at density 3 and a 90px label give (1080 - 156 -
        // 630) / 6 = 49px per gap.
        val margin = DimenUtils.dip2px(context, 52f)
        // 屏幕宽度减去两侧边距和7天文字的总宽度，剩余部分平分为6个间隔
        hGap = ((MyApp.screenWidth - margin - textSize * 7) / 6).toInt()
        textPaint.color = grayTxtColor
        textPaint.textSize = DimenUtils.sp2px(context, 10f)
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = clockInColor
    }

    /**
     * Lines are drawn before each circle so the circle hides the segment end under it, and the
     * icon or number is drawn last so it sits on top of the circle.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Without a layout manager nothing is laid out, so nothing is drawn.
        val layoutManager = parent.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val childCount = parent.childCount
        val adapter = parent.adapter
        // Adapter positions index straight into this list, so it needs one entry per adapter item.
        val clockInEntities = (adapter as ClockInAdapter).data
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            // Only x comes from the child; every circle sits at y = centerY in the parent's
            // coordinates.
            val left = view.left.toFloat()
            val right = view.right.toFloat()
            /**
             * 如果到了最后了
             */
            if (position == itemCount - 1) {
                /**
                 * 线的x坐标
                 */
                val lineLeft = left - hGap / 2
                /**
                 * 圆点中心的x坐标
                 */
                val centerX = (left + right) / 2

                // With a single item (position 0), the day is compared with itself, so its left
                // line is gold exactly when that day is clocked in.
                var clockInEntity = clockInEntities[if (position > 0) position - 1 else position]
                var todayClockInEntity = clockInEntities[position]

                // 圆内的文字
                val coinText = todayClockInEntity.coin.toString()

                val textRect = bounds

                if (todayClockInEntity.hasClockIn) {
                    // 如果前一天签到了，今天也签到了，线为金色
                    if (clockInEntity.hasClockIn) {
                        linePaint.color = clockInColor
                    } else {
                        linePaint.color = grayColor
                    }
                    // This left half runs from the middle of the gap before the item to the circle
                    // centre; the circle drawn next covers its last radius.
                    c.drawLine(lineLeft, centerY, centerX, centerY, linePaint)
                    // Colour for the trailing line drawn after the circle: gold whenever today is
                    // clocked in, because there is no next day to compare with.
                    linePaint.color = clockInColor

                    // 圆为金色
                    circlePaint.color = clockInColor
                } else {
                    linePaint.color = grayColor
                    c.drawLine(lineLeft, centerY, centerX, centerY, linePaint)
                    linePaint.color = grayColor

                    // 圆为灰色
                    circlePaint.color = grayColor

                }

                // centerY equals circleRadius, so every circle touches the top edge of the
                // RecyclerView.
                c.drawCircle(centerX, centerY, circleRadius.toFloat(), circlePaint)

                // 右边画线
                c.drawLine(
                    centerX + circleRadius,
                    centerY,
                    right + lastMarginEnd,
                    centerY,
                    linePaint
                )

                // 如果完成打卡，则画icon
                if (todayClockInEntity.hasClockIn) {
                    // Centres the icon horizontally on the circle; its top is fixed at
                    // clockInIconTop rather than centred vertically.
                    val left = centerX - clockInIcon.width / 2
                    c.drawBitmap(clockInIcon, left.toFloat(), clockInIconTop, circlePaint)
                } else {
                    // 如果没有完成打卡，则画数字
                    textRect.left = centerX - circleRadius.toFloat()
                    // The rect covers the circle's box, from 0 to centerY + radius, which is twice
                    // the radius tall.
                    textRect.top = 0f
                    textRect.right = centerX + circleRadius.toFloat()
                    textRect.bottom = centerY + circleRadius
                    val fontMetricsInt = textPaint.fontMetricsInt

                    // Centres the text vertically in the rect. Example: radius 27 gives a rect
                    // from 0 to 54, and metrics top -28 and bottom 7 give (54 + 0 - 7 + 28) / 2 =
                    // 37.5.
                    val baseline = (textRect.bottom + textRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
                    val measureText = textPaint.measureText(coinText)

                    // 必须每次设置颜色，textPaint 可能已被改成金色
                    textPaint.color = grayTxtColor

                    // The last day's number is always gray because there is no next day to compare
                    // it with; the x offset centres the number on the circle.
                    c.drawText(
                        coinText,
                        textRect.centerX() - measureText / 2,
                        baseline.toFloat(),
                        textPaint
                    )
                }
            } else if (position > 0) {
                // 中间项

                /**
                 * 线的x坐标
                 */
                val lineLeft = left - hGap / 2
                /**
                 * 圆点中心的x坐标
                 */
                val centerX = (left + right) / 2f

                var clockInEntity = clockInEntities[position - 1]
                var todayClockInEntity = clockInEntities[position]
                // position + 1 exists here because this branch is reached only when position is
                // below itemCount - 1.
                var nextClockInEntity = clockInEntities[position + 1]


                // 圆内的文字
                val coinText = todayClockInEntity.coin.toString()

                val textRect = bounds

                if (todayClockInEntity.hasClockIn) {
                    // 如果前一天签到了，今天也签到了，线为金色
                    if (clockInEntity.hasClockIn) {
                        linePaint.color = clockInColor
                    } else {
                        linePaint.color = grayColor
                    }
                    c.drawLine(lineLeft, centerY, centerX, centerY, linePaint)
                    // 如果后一天签到了，今天也签到了，线为金色
                    if (nextClockInEntity.hasClockIn) {
                        // The right half is gold only when both today and tomorrow are clocked in,
                        // which matches the left half that the next item draws for the same gap.
                        linePaint.color = clockInColor
                    } else {
                        linePaint.color = grayColor
                    }
                    // Ends at right + hGap / 2, where the next item's left half starts at its left
                    // - hGap / 2, because getItemOffsets leaves exactly hGap between the two
                    // children.
                    c.drawLine(
                        centerX + circleRadius,
                        centerY,
                        right + hGap / 2,
                        centerY,
                        linePaint
                    )
                    linePaint.color = clockInColor

                    // 圆为金色
                    circlePaint.color = clockInColor
                } else {
                    // A day that is not clocked in gets gray on both sides, whatever its
                    // neighbours are.
                    linePaint.color = grayColor
                    c.drawLine(lineLeft, centerY, centerX, centerY, linePaint)
                    c.drawLine(
                        centerX + circleRadius,
                        centerY,
                        right + hGap / 2,
                        centerY,
                        linePaint
                    )
                    linePaint.color = grayColor

                    // 圆为灰色
                    circlePaint.color = grayColor
                }

                c.drawCircle(centerX, centerY, circleRadius.toFloat(), circlePaint)

                // 如果完成打卡，则画icon
                if (todayClockInEntity.hasClockIn) {
                    val left = centerX - clockInIcon.width / 2
                    c.drawBitmap(clockInIcon, left.toFloat(), clockInIconTop, circlePaint)
                } else {
                    // 如果没有完成打卡，则画数字
                    textRect.left = centerX - circleRadius.toFloat()
                    textRect.top = 0f
                    textRect.right = centerX + circleRadius.toFloat()
                    textRect.bottom = centerY + circleRadius
                    val fontMetricsInt = textPaint.fontMetricsInt

                    val baseline = (textRect.bottom + textRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
                    val measureText = textPaint.measureText(coinText)

                    // 必须每次设置颜色，textPaint 可能已被改成金色
                    textPaint.color = if (todayClockInEntity.coin > nextClockInEntity.coin) clockInColor else grayTxtColor

                    // The number is gold when today's coins exceed tomorrow's and gray otherwise;
                    // for example, 20 against 10 is gold and 10 against 10 is gray.
                    c.drawText(
                        coinText,
                        textRect.centerX() - measureText / 2,
                        baseline.toFloat(),
                        textPaint
                    )
                }
            } else {
                // 最前面的

                /**
                 * 线的x坐标
                 */
                val lineLeft = left - firstMarginStart

                /**
                 * 圆点中心的x坐标
                 */
                val centerX = (left + right) / 2f

                var todayClockInEntity = clockInEntities[position]

                // For position 0 this branch means itemCount is at least two, so the next entry
                // exists.
                var nextClockInEntity = clockInEntities[position + 1]

                if (todayClockInEntity.hasClockIn) {
                    if (nextClockInEntity.hasClockIn) {
                        linePaint.color = clockInColor
                    } else {
                        linePaint.color = grayColor
                    }
                    c.drawLine(
                        centerX + circleRadius,
                        centerY,
                        right + hGap / 2,
                        centerY,
                        linePaint
                    )
                    // This colour is also used for the lead-in line drawn below, so that line is
                    // gold when the first day is clocked in.
                    linePaint.color = clockInColor

                    // 圆为金色
                    circlePaint.color = clockInColor
                } else {
                    linePaint.color = grayColor
                    c.drawLine(
                        centerX + circleRadius,
                        centerY,
                        right + hGap / 2,
                        centerY,
                        linePaint
                    )
                    linePaint.color = grayColor

                    // 圆为灰色
                    circlePaint.color = grayColor
                }

                // 左边画线
                c.drawLine(lineLeft, centerY, centerX, centerY, linePaint)

                // Drawn after both lines so the circle covers the lead-in line's end at its
                // centre.
                c.drawCircle(centerX, centerY, circleRadius.toFloat(), circlePaint)

                // 如果完成打卡，则画icon
                if (todayClockInEntity.hasClockIn) {
                    val left = centerX - clockInIcon.width / 2
                    c.drawBitmap(clockInIcon, left.toFloat(), clockInIconTop, circlePaint)
                } else {
                    // 如果没有完成打卡，则画数字
                    val textRect = bounds
                    textRect.left = centerX - circleRadius.toFloat()
                    textRect.top = 0f
                    textRect.right = centerX + circleRadius.toFloat()
                    textRect.bottom = centerY + circleRadius
                    val fontMetricsInt = textPaint.fontMetricsInt

                    val baseline = (textRect.bottom + textRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
                    val coinText = todayClockInEntity.coin.toString()
                    val measureText = textPaint.measureText(coinText)

                    // 必须每次设置颜色，textPaint 可能已被改成金色
                    textPaint.color = if (todayClockInEntity.coin > nextClockInEntity.coin) clockInColor else grayTxtColor

                    c.drawText(
                        coinText,
                        textRect.centerX() - measureText / 2,
                        baseline.toFloat(),
                        textPaint
                    )
                }
            }
        }
    }

    /**
     * Example: seven items get 13dp on the left, six gaps of hGap and 13dp on the right, the same
     * layout onDraw assumes when it splits lines at hGap / 2.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val position = parent.getChildAdapterPosition(view)
        if (position == itemCount - 1) {
            if (itemCount == 1) {
                // 只有一项时左右都为边距
                outRect.left = firstMarginStart
                outRect.right = lastMarginEnd
            } else {
                // 最后一项左边为间隔，右边为边距
                outRect.left = hGap.toInt()
                outRect.right = lastMarginEnd
            }
        } else {
            // Items other than the last get no right offset; the space before the next item comes
            // from that item's left offset.
            if (position > 0) {
                outRect.left = hGap.toInt()
            } else {
                outRect.left = firstMarginStart
            }
        }
    }
}
