// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing), the ZXing camera scanner that layouts place:
// a QRCodeView, which reports that there is no camera.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    QRCodeView(context, attrs, defStyleAttr)
