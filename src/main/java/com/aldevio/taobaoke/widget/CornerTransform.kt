/*
 * A Glide transformation that crops the image to the requested size and draws it with rounded
 * corners, leaving chosen corners square. transform paints through a shader of the cropped bitmap,
 * so the rounded rectangle and the square patches both draw the image's own pixels. The radius and
 * the four corner flags make one key, which is used for the disk cache, for equality and for the
 * hash. Calling setExceptCorner therefore changes which cached result matches.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide圆角：居中裁剪到目标大小后切圆角，radius单位px；setExceptCorner里为true的角保持直角
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // centerCrop scales and crops to outWidth by outHeight, so width and height below are the
        // target size.
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = source.width.toFloat()
        val height = source.height.toFloat()
        // The output comes from Glide's bitmap pool at the cropped size; ARGB_8888 keeps the
        // cut-away corners transparent.
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLAMP only matters at the edges; the shader maps the image one to one onto the canvas.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(0f, 0f, width, height), radius, radius, paint)
        //不要圆角的角补成直角
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        // Example: radius 20 on a 200-wide image redraws x 180 to 200 and y 0 to 20 from the
        // image, covering the top-right curve.
        if (exceptRightTop) canvas.drawRect(width - radius, 0f, width, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, height - radius, radius, height, paint)
        if (exceptRightBottom) canvas.drawRect(width - radius, height - radius, width, height, paint)
        return result
    }

    private val key: String
        get() = "CornerTransform$radius$exceptLeftTop$exceptRightTop$exceptLeftBottom$exceptRightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray())
    }

    /**
     * Glide compares transformations to reuse cache entries, so instances with equal radius and
     * flags count as equal.
     */
    override fun equals(other: Any?): Boolean = other is CornerTransform && other.key == key

    override fun hashCode(): Int = key.hashCode()
}
