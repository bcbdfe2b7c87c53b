// Stand-in for shouheng Compressor (me.shouheng.compress): the "compressor" strategy scales the image down to the
// maximum width (sampling while decoding, then exact scaling) and writes it with the format and quality given.
package me.shouheng.compress.strategy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import me.shouheng.compress.Compress
import java.io.File

object Strategies {
    @JvmStatic
    fun compressor() = Compressor()
}

class Compressor internal constructor() {
    internal lateinit var compress: Compress
    private var config = Bitmap.Config.ARGB_8888
    private var maxWidth = 0f

    fun setConfig(config: Bitmap.Config) = apply { this.config = config }

    fun setMaxWidth(maxWidth: Float) = apply { this.maxWidth = maxWidth }

    /** Compresses at once, on the calling thread, and returns the file written. */
    fun get(): File {
        val src = compress.srcFile.absolutePath
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, bounds)
        var sample = 1
        while (maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth) sample *= 2
        var bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = config
        }) ?: throw IllegalArgumentException("not an image: $src")
        if (maxWidth > 0 && bitmap.width > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth.toInt(), (bitmap.height * maxWidth / bitmap.width).toInt(), true)
        }
        val dir = File(compress.targetDir ?: compress.context.cacheDir.absolutePath).apply { mkdirs() }
        val suffix = when (compress.format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        val out = File(dir, "${System.currentTimeMillis()}.$suffix")
        out.outputStream().use { bitmap.compress(compress.format, compress.quality, it) }
        return out
    }
}
