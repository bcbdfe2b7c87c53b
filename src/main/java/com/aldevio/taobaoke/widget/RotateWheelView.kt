/*
 * Spins an eight-sector prize wheel inside a decorative ring and reports when a spin ends. The
 * FrameLayout stacks a static RingView under a WheelView. setRotateWheelData hands entries to the
 * wheel, which draws one label and an optional bitmap per sector. startGame animates the wheel's
 * rotation property so that the chosen sector stops at the top. The wheel's isGameRunning flag
 * blocks finger dragging while the animator runs; it is cleared when the animation ends or the
 * view is detached.
 */
package com.aldevio.taobaoke.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.aldevio.taobaoke.entity.RotateEntity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.util.DimenUtils

import kotlin.math.atan

class RotateWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    private var valueAnimator: ValueAnimator? = null
    private var ringView: RingView = RingView(context)
    private var wheelView: WheelView = WheelView(context)
    /**
     * Runs from onAnimationEnd after each completed spin; callers replace it to react to the
     * result.
     */
    var onGameFinish: () -> Unit = {
        toast("游戏结束")
    }

    init {
        addView(ringView)
        addView(wheelView)
    }

    fun setRotateWheelData(data: MutableList<RotateEntity>) {
        wheelView.titles = data
        wheelView.invalidate()
    }

    fun isGaming(): Boolean {
        return valueAnimator?.isRunning == true
    }

    /**
     * Accepts indices 0 to 7, one per 45 degree sector; a call made while the animator is running
     * is rejected with a toast.
     */
    fun startGame(index: Int) {
        if (index >= 0 && 8 > index) {
            if (valueAnimator?.isRunning == true) {
                toast("正在抽奖中,请稍候再试")
                return
            }
            // The end value works out to rotation minus oldAngle plus 1800 plus index times 45, so
            // the wheel makes five full turns and stops at index*45 modulo 360. Example: rotation
            // 100 and index 3 give 100 + 1800 + (3 - 2.22)*45 = 1935, and 1935 mod 360 = 135.
            // WheelView draws entry i at 45*i degrees counterclockwise from the top, so this
            // clockwise turn brings entry i to the top.
            val oldAngle = wheelView.rotation % 360//角度
            wheelView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            valueAnimator = ObjectAnimator.ofFloat(wheelView, "rotation", wheelView.rotation,
                    wheelView.rotation + 1800 + (index - oldAngle / 45F) * 45F)

            valueAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    wheelView.isGameRunning = false
                    onGameFinish()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            valueAnimator?.interpolator = DecelerateInterpolator()
            valueAnimator?.duration = 5000
            wheelView.isGameRunning = true
            valueAnimator?.start()
        } else {
            toast("奖品设置错误,暂时无法参加抽奖 $index")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Listeners are removed before cancel because Animator.cancel also dispatches
        // onAnimationEnd, which would otherwise run onGameFinish for a spin that never finished.
        valueAnimator?.removeAllUpdateListeners()
        valueAnimator?.removeAllListeners()
        if (valueAnimator?.isRunning == true) {
            valueAnimator?.cancel()
        }
        valueAnimator = null
        wheelView.isGameRunning = false
    }

    /**第一层大环*/
    inner class RingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
        : View(context, attrs, defStyle) {
        private var size = 0F
        private var centerXy = 0f
        private var ringColor1 = 0
        private var ringColor2 = Color.parseColor("#FFEBB972")
        private var ringColor3 = Color.parseColor("#FFEBB972")
        private var ringColor4 = Color.parseColor("#FFF7D097")
        private var ringColor5 = Color.parseColor("#FFF5CA7A")
        private var ringWidth = DimenUtils.dip2px(context, 11F)//圆环的宽度
        private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            strokeWidth = 10F
            color = Color.WHITE
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Only the width is read, so the measured width serves as the diameter of a square
            // drawing area.
            size = measuredWidth * 1f
            centerXy = size / 2
            //灵动渐变
            val radialGradial = RadialGradient(centerXy, centerXy, centerXy,//渐变半径
                    intArrayOf(ringColor1, ringColor2, ringColor3, ringColor4, ringColor5),//渐变颜色数组
                    floatArrayOf(0f, 0.6f, 0.7f, 0.8f, 0.9f),//颜色比例数据
                    Shader.TileMode.CLAMP)
            // With the gradient radius at half the width, stops 0.6 to 0.9 fall toward the rim,
            // and CLAMP keeps ringColor5 from 0.9 out to the edge.
            ringPaint.shader = radialGradial
        }


        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)

            canvas?.drawOval(0F, 0F, size, size, ringPaint)
            // This white disc covers all but the outer ringWidth band of the gradient oval.
            canvas?.drawCircle(centerXy, centerXy, centerXy - ringWidth, pointPaint)
            // Each dot sits in the middle of the ring band below the center; 24 turns of 15
            // degrees space the dots evenly and return the canvas to its starting angle.
            for (i in 1..24) {
                canvas?.drawCircle(centerXy, size - ringWidth / 2, 8F, pointPaint)
                canvas?.rotate(15f, centerXy, centerXy)
            }
        }
    }

    /**中层转盘*/
    inner class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
        : View(context, attrs, defStyle) {
        var isGameRunning = false
        private val entryColor1 = Color.parseColor("#fafafa")
        private val entryColor2 = Color.parseColor("#efefef")
        private val padding = DimenUtils.dip2px(context, 15F).toFloat()  //转盘的内边距
        private val panelBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            strokeWidth = 10F
            color = Color.WHITE
        }
        private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {

            strokeWidth = 1F
            style = Paint.Style.STROKE
            //aarrggbb格式（透明度、红、绿、蓝）
            color = Color.parseColor("#60aaaaaa")
        }
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = DimenUtils.sp2px(context, 11F)
            color = Color.parseColor("#FF999999")
            textAlign = Paint.Align.CENTER
        }
        private var imageCenterY = 0f
        private var size = 0F
        private var centerXy = 0f
        private var downAngle = 0f
        private val path = Path()
        var titles = mutableListOf<RotateEntity>()

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            size = measuredWidth * 1f
            centerXy = size / 2
            // Bitmaps are centered 0.7 radius above the center, further out than the text curve at
            // 0.4 radius. With centerXy 300 these are y = -210 and y = -120.
            imageCenterY = (-centerXy * 2.1F) / 3
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            //整体旋转
            canvas?.rotate(-22.5f, centerXy, centerXy)
            //画外层圆环
            val rect = RectF(padding, padding, size - padding, size - padding)
            (0 until 8).forEachIndexed { index, _ ->
                if (index % 2 == 0) {
                    panelBgPaint.color = entryColor1
                } else {
                    panelBgPaint.color = entryColor2
                }
                //扇形
                canvas?.drawArc(rect, 0F, 45F, true, panelBgPaint)
                // The earlier -22.5 turn centers the first sector on the 3 o'clock axis, and each
                // -45 step moves to the next sector counterclockwise. After eight steps, the later
                // +22.5 turn leaves the canvas at zero, so labels drawn straight up align with
                // sector centers.
                canvas?.rotate(-45f, centerXy, centerXy)
            }
            //移动画布到中心点
            canvas?.translate(centerXy, centerXy)
            //按扇形中线绘制
            canvas?.rotate(22.5f)

            //还没有奖品数据时不绘制文字和图片
            if (titles.isEmpty()) {
                return
            }
            // The curve width comes from the panelText of the entry with the longest goodsName;
            // the !! holds because an empty list returns above.
            val longText = titles.maxBy { entity -> entity.goodsName.length }!!.panelText
            val offsetX = -(centerXy * 4 / 10F)
            val textLength = textPaint.measureText(longText)
            path.reset()
            //绘制曲线
            path.moveTo(-textLength / 2, offsetX)
            // The control point lifts the curve 20 px at its middle. Centered text with a -6
            // vertical offset sits just above this upward arc.
            path.quadTo(0F, offsetX - 20, textLength / 2, offsetX)

            titles.forEachIndexed { index, entity ->
                //绘制文字
                canvas?.drawTextOnPath(entity.panelText, path, 0F, -6F, textPaint)
                //绘制图片
                if (entity.bitmap != null) {
                    val x = -entity.bitmap!!.width / 2F
                    val y = imageCenterY - entity.bitmap!!.height / 2
                    canvas?.drawBitmap(entity.bitmap!!, x, y, textPaint)
                }
                canvas?.rotate(-45f)
            }
        }

        //转盘滚动
        override fun onTouchEvent(event: MotionEvent): Boolean {
            //触摸事件处理
            if (isGameRunning) {
                // Returning false while a spin runs leaves the touch unhandled, so the wheel
                // cannot be dragged mid-animation.
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downAngle = getAgree(event.x, event.y)
                }

                MotionEvent.ACTION_MOVE -> {
                    val newAngle = getAgree(event.x, event.y)
                    rotation = rotation + newAngle - downAngle
                }
            }
            return true
        }

        //计算触摸点相对中心的角度
        private fun getAgree(x: Float, y: Float): Float {
            // Returns the touch angle around the center in degrees, from -180 to 180, with 0
            // pointing right and values growing clockwise because y grows downward. Example: a
            // point 10 px left of and 10 px above the center gives 45 - 180 = -135. Points exactly
            // on the horizontal or vertical line through the center fall to the else branch and
            // return 0.
            return when {
                x < centerXy && y < centerXy -> Math.toDegrees(atan(((centerXy - y) / (centerXy - x)).toDouble())).toFloat() - 180
                x > centerXy && y < centerXy -> -Math.toDegrees(atan(((centerXy - y) / (x - centerXy)).toDouble())).toFloat()
                x < centerXy && y > centerXy -> 180 - Math.toDegrees(atan(((y - centerXy) / (centerXy - x)).toDouble())).toFloat()
                x > centerXy && y > centerXy -> Math.toDegrees(atan(((y - centerXy) / (x - centerXy)).toDouble())).toFloat()
                else -> 0F
            }
        }

    }
}
