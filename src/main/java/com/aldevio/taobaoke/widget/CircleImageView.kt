/*
 * Draws the image clipped to a circle, optionally ringed by a stroke border. The drawable is
 * turned into a bitmap and wrapped in a clamped BitmapShader. The shader's matrix scales and
 * centres the bitmap so it covers the inner circle, like centre crop. setup caches this work
 * behind mSetupPending. Changing the image, border width or border colour clears the flag, and
 * onDraw rebuilds the cache before painting.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import com.aldevio.taobaoke.R
import kotlin.math.min

/**
 * easy 圆形的ImageView
 * 支持 原生的ScaleType.CENTER_CROP 效果
 */
class CircleImageView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    //圆半径
    private var mDrawableRadius: Float = 0F
    //border半径
    private var mBorderRadius: Float = 0F

    private val mDrawableRect = Rect()
    private val mBorderRect = Rect()

    private val mShaderMatrix = Matrix()
    private val mBitmapPaint = Paint()
    private val mBorderPaint = Paint()

    private val mImageConfig = Bitmap.Config.ARGB_8888

    /**
     * True once setup has built the shader, radii and matrix for the current image and border.
     * Setters set it false so the next onDraw rebuilds them.
     */
    private var mSetupPending: Boolean = false

    private var mBorderWidth: Int = 0

    private var mBorderColor: Int = 0

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView)
        mBorderWidth = typeArray.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0)
        mBorderColor = typeArray.getColor(R.styleable.CircleImageView_border_color, mBorderColor)
        typeArray.recycle()

        scaleType = ImageView.ScaleType.CENTER_CROP

        mBitmapPaint.isAntiAlias = true

        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.isAntiAlias = true
    }

    fun getBorderWidth(): Int {
        return mBorderWidth
    }

    fun setBorderWidth(borderWidth: Int) {
        if (mBorderWidth == borderWidth) {
            return
        }
        mBorderWidth = borderWidth
        // Clearing the flag makes the next onDraw rebuild the stroke and radii; invalidate
        // schedules that draw.
        mSetupPending = false
        invalidate()
    }

    fun getBorderColor(): Int {
        return mBorderColor
    }

    fun setBorderColor(@ColorInt borderColor: Int) {
        if (mBorderColor == borderColor) {
            return
        }
        mBorderColor = borderColor
        mSetupPending = false
        invalidate()
    }

    /**
     * Scale type requests are ignored. onDraw paints through the shader instead of letting
     * ImageView draw, so updateShaderMatrix alone decides the fit.
     */
    override fun setScaleType(scaleType: ImageView.ScaleType?) {
    //nothing todo
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // A new image needs a new bitmap and shader, so the cache is dropped before the base class
        // stores the image and redraws.
        mSetupPending = false
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        mSetupPending = false
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(resId: Int) {
        mSetupPending = false
        super.setImageResource(resId)
    }

    /**
     *setting Image style
     */
    private fun setup(): Boolean {
        if (mSetupPending) {
            return mSetupPending
        }
        val drawable = drawable
        //generate Bitmap from the drawable
        val bitmap = drawableToBitmap(drawable)
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        mBitmapPaint.shader = bitmapShader


        mBorderPaint.color = mBorderColor
        mBorderPaint.strokeWidth = mBorderWidth * 1.0f
        //set ImageView bounds
        mBorderRect[0, 0, width] = height
        // The stroke is centred on its radius, so subtracting the full border width puts its outer
        // edge on the view edge. For example, a 100x80 view with border 4 gives min(48, 38) = 38,
        // and the stroke spans radius 36 to 40.
        mBorderRadius = min((width - mBorderWidth) / 2.0f, (height - mBorderWidth) / 2.0f)

        //set drawable is minimum than ImageView
        mDrawableRect[mBorderWidth, mBorderWidth, width - mBorderWidth] = height - mBorderWidth
        // Insetting by the border keeps the image inside the stroke. In the 100x80, border 4 case
        // the rect is 92x72, so the radius is 36, exactly the stroke's inner edge.
        mDrawableRadius = min(mDrawableRect.width() / 2.0f, mDrawableRect.height() / 2.0f)

        updateShaderMatrix(bitmapShader, bitmap)

        mSetupPending = true
        return mSetupPending
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap: Bitmap
        // Bitmap drawables reuse their own bitmap and colour drawables are filled to the view's
        // size. Any other drawable is rendered at its intrinsic size.
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else if (drawable is ColorDrawable) {
            bitmap = Bitmap.createBitmap(width, height, mImageConfig)
            Canvas(bitmap).drawColor(drawable.color)
        } else {
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, mImageConfig)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return bitmap
    }

    private fun updateShaderMatrix(bitmapShader: BitmapShader, desBitmap: Bitmap) {
        var dx: Float = 0.0f
        var dy: Float = 0.0f
        val scale: Float

        // Comparing aspect ratios by cross-multiplying avoids division. For a 200x100 bitmap in a
        // 92x72 rect, 14400 > 9200, so scale = 72/100 = 0.72. The scaled width is then 144, and dx
        // = (92 - 144)/2 = -26 crops both sides equally.
        if ((desBitmap.width * mDrawableRect.height()) > (desBitmap.height * mDrawableRect.width())) {//基于高度进行缩放
            //缩放的高度1
            scale = mDrawableRect.height() * 1.0f / desBitmap.height
            //移动位置 1
            dx = (mDrawableRect.width() - desBitmap.width * scale) * 0.5f
        } else {
            scale = mDrawableRect.width() * 1.0f / desBitmap.width
            dy = (mDrawableRect.height() - desBitmap.height * scale) * 0.5f
        }
        mShaderMatrix.set(null)
        mShaderMatrix.setScale(scale, scale)
        // Adding mBorderWidth moves the scaled image into mDrawableRect, whose origin sits at
        // (mBorderWidth, mBorderWidth).
        mShaderMatrix.postTranslate(dx + mBorderWidth + 0.5f, dy + mBorderWidth + 0.5f)

        bitmapShader.setLocalMatrix(mShaderMatrix)
    }

    override fun onDraw(canvas: Canvas?) {
        if (null == drawable) {
            return
        }
        if (!setup()) {
            return
        }
        // The shader paints only the area inside this circle, which gives the round clip.
        canvas?.drawCircle(width / 2.0f, height / 2.0f, mDrawableRadius, mBitmapPaint)

        // A border width of zero or less draws the image alone, without a stroke.
        if (mBorderWidth <= 0) {
            return
        }
        canvas?.drawCircle(width / 2.0f, height / 2.0f, mBorderRadius, mBorderPaint)
    }

}
