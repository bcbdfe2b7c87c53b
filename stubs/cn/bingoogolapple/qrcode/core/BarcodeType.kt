// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): which codes a scan looks for.
package cn.bingoogolapple.qrcode.core

enum class BarcodeType {
    ONLY_QR_CODE
}
