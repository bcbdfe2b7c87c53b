/*
 * Loads a drawable resource either as a decoded Bitmap or as a Drawable.
 */
package com.aldevio.taobaoke.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/**
 * 图片相关
 */
object ImageUtils {
    @JvmStatic
    fun getBitmap(context: Context, @DrawableRes imageResId: Int): Bitmap = BitmapFactory.decodeResource(context.resources, imageResId)
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes imageResId: Int): Drawable = context.getDrawable(imageResId)!!
}
