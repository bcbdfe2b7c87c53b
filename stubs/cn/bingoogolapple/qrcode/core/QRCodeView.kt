// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode), the camera scanner. The camera is a device that
// isn't here: this is a plain view, and starting to scan reports to the delegate that the camera could not be opened.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.zxing.DecodeHintType

open class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null

    val scanBoxView = ScanBoxView()

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Without a camera nothing is scanned, whatever the type. */
    fun setType(barcodeType: BarcodeType, hintMap: Map<DecodeHintType, Any>?) {
    }

    /** The scan box already has the QR code style. */
    fun changeToScanQRCodeStyle() {
    }

    fun startSpotAndShowRect() {
        post { delegate?.onScanQRCodeOpenCameraError() }
    }

    /** No camera was opened, so none is stopped. */
    fun stopCamera() {
    }

    /** No camera, no flashlight. */
    fun openFlashlight() {
    }

    fun closeFlashlight() {
    }

    fun onDestroy() {
        delegate = null
    }
}
