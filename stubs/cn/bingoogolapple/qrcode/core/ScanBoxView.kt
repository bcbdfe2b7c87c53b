// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): the scan box over the camera picture, with its tip text.
package cn.bingoogolapple.qrcode.core

class ScanBoxView {
    var tipText: String? = null
}
