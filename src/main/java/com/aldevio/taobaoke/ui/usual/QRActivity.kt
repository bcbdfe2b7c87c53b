/*
 * Scans a QR code with the camera view, or decodes one from a single album image, and returns the
 * decoded text to the caller as RESULT_OK with the extra "result". Each resume asks for camera
 * permission and, once it is granted, starts scanning. The view then reports success, low light or
 * camera errors through the delegate methods. Album images are decoded on the io scheduler and
 * passed back on the main thread into the same onScanQRCodeSuccess. compositeDisposable holds
 * these decode subscriptions.
 */
package com.aldevio.taobaoke.ui.usual

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.WeChatPresenter
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_qr.*

/**
 * 二维码activity
 */
@ContentView(R.layout.activity_qr)
class QRActivity : BaseActivity(), QRCodeView.Delegate {
    // Holds album-decode subscriptions so that onStop and onDestroy can drop a decode still
    // running once the screen leaves the foreground.
    private val compositeDisposable = CompositeDisposable()
    // Starts false, so the first flash tap opens the light; onClick flips it after each open or
    // close call.
    private var isFlashlightOn: Boolean = false

    override fun initView() {
        config { darkFont = true }
        TitleBar.setStatusColorS(statusView, 0)
        zxvQRScan.setDelegate(this)
        zxvQRScan.changeToScanQRCodeStyle()
        // Limits recognition to QR codes; other barcode types are not reported to the delegate.
        zxvQRScan.setType(BarcodeType.ONLY_QR_CODE, null)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the camera restarts after returning from the background or from
        // the permission dialog; startScan runs only when permission passes.
        askForPermission()
    }

    override fun onStop() {
        super.onStop()
        compositeDisposable.clear()
        // Stopped here and restarted on the next onResume, so the camera is not held while the
        // activity is hidden.
        zxvQRScan.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        zxvQRScan.onDestroy()
        compositeDisposable.clear()
    }

    private fun startScan() {
        // Stopping first lets startScan run on each resume whether or not the camera is already
        // open.
        zxvQRScan.stopCamera()
        zxvQRScan.startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    /**
     * 请求权限
     */
    private fun askForPermission() {
        CommonUtil.askPermissions(this,
            Manifest.permission.CAMERA,
            msg = "扫描二维码需要照相机权限，您确定为应用授权吗？",
            passBlock = { startScan() })
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Null or blank results are ignored and the screen stays open.
        result?.takeIf { it.isNotBlank() }?.let {
            Intent().apply {
                putExtra("result", it)
                // Inside apply, this is the Intent, so the activity result carries the decoded
                // text.
                setResult(Activity.RESULT_OK, this)
            }
            // Camera scans and album decodes both finish the activity here.
            finishWithAnimation()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // An empty string clears the tip once light is sufficient.
        zxvQRScan.scanBoxView.tipText = if (isDark) "光线太弱,请开启补光灯" else ""
    }

    override fun onScanQRCodeOpenCameraError() {
        // Closes the screen instead of retrying, since the camera could not be opened.
        toast("扫描失败,请检查相机权限或者是否被占用")
        finishWithAnimation()
    }

    fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivQRScanBack -> finishWithAnimation()
            R.id.tvQRScanAlbum -> selectImageFromAlbum()
            R.id.tvQRScanFlash -> {
                if (isFlashlightOn) zxvQRScan.closeFlashlight()
                else zxvQRScan.openFlashlight()
                isFlashlightOn = !isFlashlightOn
            }
        }
    }

    private fun selectImageFromAlbum() {
        CommonUtil.askPermissions(this,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            msg = "读取二维码图片需要读取存储空间权限，您确定为应用授权吗？",
            passBlock = {
                ImagePicker.withMulti(WeChatPresenter())//指定presenter
                    .setSelectMode(0)
                    .setSinglePickWithAutoComplete(true)
                    .showCamera(false)
                    .setPreview(false)
                    .setOriginal(false)
                    .mimeTypes(MimeType.BMP, MimeType.PNG, MimeType.WEBP, MimeType.JPEG)
                    .pick(this) {
                        // Only the first picked image is used; an empty selection or null path
                        // does nothing.
                        it.firstOrNull()?.path?.let { path ->
                            Observable.create<BaseResult<String>> { emitter ->
                                val result = QRCodeDecoder.syncDecodeQRCode(path)
                                // Wraps the text in BaseResult so BaseObserver can take it; a null
                                // result from a failed decode is then ignored by
                                // onScanQRCodeSuccess.
                                emitter.onNext(BaseResult<String>().apply { this.data = result })
                            }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    // Registered on subscribe so onStop can dispose it before the
                                    // decode finishes.
                                    compositeDisposable.add(it)
                                }.subscribe(object : BaseObserver<BaseResult<String>, String>() {
                                    override fun onNext(t: BaseResult<String>) {
                                        super.onNext(t)
                                        // Runs on the main thread because of observeOn, so
                                        // setResult and finishing are safe here.
                                        onScanQRCodeSuccess(t.data)
                                    }
                                })
                        }
                    }
            })

    }
}
