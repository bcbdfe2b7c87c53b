/*
 * Draws a dashed vertical timeline with icons beside each row of a RecyclerView and reserves the
 * space between rows that the line crosses. getItemOffsets gives the first or only row a top gap
 * of firstMarginTop, every other row a top gap of vGap, and the last row a bottom margin. For each
 * visible child, onDraw picks a marker from the adapter position and draws segments running from
 * the row's top to vGap below its bottom, so each segment meets the next row's segment.
 * hasReceived switches the icons on the first and second rows on the next draw pass.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.util.DimenUtils

class DeliveryInfoTimeLine(private val context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Used both for the small circles and as the paint for every bitmap; each circle branch sets
     * its colour to previousColor first.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * currentColor is only the circle paint's starting colour; previousColor is the gray used for
     * the dashed line and for every circle drawn.
     */
    private var currentColor = Color.parseColor("#C80000")
    private var previousColor = Color.parseColor("#FFCCCCCC")

    /**
     * When true, the first row gets the coloured shipping-address icon and the second row the
     * received icon; when false, they get the gray shipping-address icon and the current icon.
     */
    var hasReceived = false

    /**
     * dip2px returns an Int, and times(1f) turns it into the Float that Canvas calls need; this is
     * the x position of the line and every marker.
     */
    private var centerX = DimenUtils.dip2px(context, 22.25F).times(1f)

    private var lineStartX = centerX
    private var lineStopX = centerX
    private var marginTop = DimenUtils.dip2px(context, 14f).times(1f)
    /**
     * The stroke width is in raw pixels, not converted from dp like the other sizes.
     */
    private var strokeWidth = 4f
    private var circleRadius = DimenUtils.dip2px(context, 3.25f).times(1f)


    /**
     * Each bitmap is decoded the first time onDraw needs it and kept for the decoration's
     * lifetime.
     */
    private val shippingAddressBp: Bitmap by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_delivery_info_shipping_address
        )
    }

    private val shippingAddressGrayBg: Bitmap by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_delivery_info_shipping_address_gray
        )
    }

    private val receivedImageBp: Bitmap by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_delivery_info_received
        )
    }


    private val currentImageBp: Bitmap by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.ic_delivery_info_current
        )
    }

    /**
     * vGap is both the top offset of every later row and how far each segment runs past its row's
     * bottom; keeping these equal is what joins the segments.
     */
    private val firstMarginTop = DimenUtils.dip2px(context, 22f)
    private val vGap = DimenUtils.dip2px(context, 23f)
    private val lastMarginBottom = DimenUtils.dip2px(context, 22f)

    init {
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = strokeWidth
        // The dash pattern is 10 px drawn and 10 px gap, starting at phase 0.
        linePaint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0F)
        linePaint.color = previousColor
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = currentColor
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val layoutManager = parent.layoutManager
        layoutManager?.let { manager ->
            val itemCount = manager.itemCount
            val childCount = parent.childCount
            for (index in 0 until childCount) {
                val view = parent.getChildAt(index)
                // Each marker's centre sits marginTop below the row's top edge, whatever the row's
                // height.
                val circleCenterY = view.top + marginTop
                val circleTopY = view.top.times(1f)
                // Example: a row spanning 100 to 160 with a vGap of 60 px ends its segment at 220,
                // which is the next row's top because that row is offset by vGap.
                val circleBottomY = view.bottom.times(1f) + vGap
                // The last-item test runs before the position-1 test, so with two items the second
                // row gets the gray circle, not the received or current icon.
                val adapterPosition = parent.getChildAdapterPosition(view)
                //最后一个item的时候
                if (adapterPosition == itemCount - 1) {
                    // A lone row always shows the colored shipping-address icon, whatever
                    // hasReceived is, centred on the line.
                    if (itemCount == 1) {
                        //只有自个
                        c.drawBitmap(
                            shippingAddressBp,
                            lineStartX - shippingAddressBp.width / 2,
                            circleCenterY - shippingAddressBp.height / 2,
                            circlePaint
                        )
                    } else {
                        //正常最后一个
                        c.drawLine(
                            lineStartX,
                            circleTopY,
                            lineStopX,
                            circleCenterY - circleRadius - 5,
                            linePaint
                        )
                        // The last row's line stops 5 px above its circle and nothing is drawn
                        // below it, which ends the timeline.
                        circlePaint.color = previousColor
                        c.drawCircle(centerX, circleCenterY, circleRadius, circlePaint)
                    }
                } else {
                    //非最后一个
                    if (adapterPosition == 1) {
                        //第二个
                        val bmp = if (hasReceived) {
                            receivedImageBp
                        } else {
                            currentImageBp
                        }
                        // Both segments stop 5 px short of the icon's top and bottom edges.
                        c.drawLine(
                            lineStartX,
                            circleTopY,
                            lineStopX,
                            circleCenterY - bmp.height / 2 - 5,
                            linePaint
                        )
                        c.drawLine(
                            lineStartX,
                            circleCenterY + bmp.height / 2 + 5,
                            lineStopX,
                            circleBottomY,
                            linePaint
                        )
                        c.drawBitmap(
                            bmp,
                            lineStartX - bmp.width / 2,
                            circleCenterY - bmp.height / 2,
                            circlePaint
                        )
                    } else {
                        // Positions from 2 up to the second-to-last get a plain gray circle with
                        // segments above and below it.
                        if (adapterPosition > 0) {
                            //一个小圆
                            c.drawLine(
                                lineStartX,
                                circleTopY,
                                lineStopX,
                                circleCenterY - circleRadius - 5,
                                linePaint
                            )
                            c.drawLine(
                                lineStartX,
                                circleCenterY + circleRadius + 5,
                                lineStopX,
                                circleBottomY,
                                linePaint
                            )
                            circlePaint.color = previousColor
                            c.drawCircle(centerX, circleCenterY, circleRadius, circlePaint)
                        } else {
                            //第一个
                            val bmp = if (hasReceived) {
                                shippingAddressBp
                            } else {
                                shippingAddressGrayBg
                            }
                            // The first row has no segment above its icon, so the timeline starts
                            // here; the icon sits 5 px above centre while the line starts 5 px
                            // below the centred icon's bottom, leaving 10 px clear under the icon.
                            c.drawLine(
                                lineStartX,
                                circleCenterY + bmp.height / 2 + 5,
                                lineStopX,
                                circleBottomY,
                                linePaint
                            )
                            c.drawBitmap(
                                bmp,
                                lineStartX - bmp.width / 2,
                                circleCenterY - bmp.height / 2 - 5,
                                circlePaint
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Only top and bottom are set, and left stays at 0, so the row's own layout must leave room at
     * centerX for the line, which onDraw paints beneath the rows.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        layoutManager?.let { manager ->
            val itemCount = manager.itemCount
            val adapterPosition = parent.getChildAdapterPosition(view)
            //最后一个item的时候
            if (adapterPosition == itemCount - 1) {
                // A lone row gets both the first-row top margin and the last-row bottom margin.
                if (itemCount == 1) {
                    //只有自个
                    outRect.top = firstMarginTop
                    outRect.bottom = lastMarginBottom
                } else {
                    //正常最后一个
                    outRect.top = vGap
                    outRect.bottom = lastMarginBottom
                }
            } else {
                //非最后一个
                if (adapterPosition > 0) {
                    // Middle rows get no bottom offset; the next row's vGap top offset alone
                    // supplies the gap that the segment crosses.
                    outRect.top = vGap
                } else {
                    //第一个
                    outRect.top = firstMarginTop
                }
            }
        }
    }


}
