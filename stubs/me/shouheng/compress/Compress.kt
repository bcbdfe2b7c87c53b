// Stand-in for shouheng Compressor (me.shouheng.compress): the image file to compress and where the result goes, in
// what format and quality; the strategy does the work.
package me.shouheng.compress

import android.content.Context
import android.graphics.Bitmap
import me.shouheng.compress.strategy.Compressor
import java.io.File

class Compress private constructor(internal val context: Context, internal val srcFile: File) {
    internal var targetDir: String? = null
    internal var quality = 75
    internal var format = Bitmap.CompressFormat.JPEG

    fun setTargetDir(targetDir: String) = apply { this.targetDir = targetDir }

    fun setQuality(quality: Int) = apply { this.quality = quality }

    fun setFormat(format: Bitmap.CompressFormat) = apply { this.format = format }

    fun strategy(compressor: Compressor) = compressor.also { it.compress = this }

    companion object {
        @JvmStatic
        fun with(context: Context, file: File) = Compress(context, file)
    }
}
