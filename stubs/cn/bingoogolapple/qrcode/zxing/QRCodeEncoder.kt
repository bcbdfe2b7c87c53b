// Stand-in for BGAQRCode's QRCodeEncoder (cn.bingoogolapple.qrcode.zxing): draws a QR code through ZXing core, with
// an optional logo in the middle.
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {

    /** A size x size QR code of content in black on white; content that can't be encoded (empty, too long) throws. */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int): Bitmap = syncEncodeQRCode(content, size, Color.BLACK, null)

    /** As above in foregroundColor; a logo takes the middle fifth (the high error correction still reads). */
    @JvmStatic
    fun syncEncodeQRCode(content: String, size: Int, foregroundColor: Int, logo: Bitmap?): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 0
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size) { matrix[it % size, it / size].let { on -> if (on) foregroundColor else Color.WHITE } }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        if (logo == null) return bitmap
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val side = size / 5
        val left = (size - side) / 2
        Canvas(result).drawBitmap(logo, null, Rect(left, left, left + side, left + side), null)
        return result
    }
}
