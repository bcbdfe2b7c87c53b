/*
 * Shows a centered customer-service popup with a QR code image and two actions: copy the WeChat
 * id, or save the QR code as a PNG in the public pictures folder. Each time the popup is about to
 * show, loadData loads the image and wires both buttons to the current content view. Saving asks
 * for storage permission through the host activity, renders the ImageView to a bitmap, writes it
 * under a random file name and reports the outcome with a toast. The Rx subscription for a save is
 * kept in a CompositeDisposable that dismiss() clears, and both paths close the popup when they
 * finish.
 */
package com.aldevio.taobaoke.dialog

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.core.view.drawToBitmap
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.noober.background.view.BLTextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import razerdp.basepopup.BasePopupWindow
import java.io.File
import java.util.UUID

/**
 * The popup is built on the application context, while attachActivity is still needed for the
 * permission prompt.
 */
class ServiceDialog(val attachActivity: Activity, private val customerServiceEntity:CustomerServiceEntity) : BasePopupWindow(attachActivity.applicationContext,-2,-2) {
    /**
     * This runs before the compositeDisposable initializer and the next init block, so code
     * reached from onCreateContentView sees compositeDisposable as null and must not use it.
     */
    init { setContentView(onCreateContentView()) }

    private var compositeDisposable: CompositeDisposable? = null

    init {
        popupGravity = Gravity.CENTER
        compositeDisposable = CompositeDisposable()
    }


    fun onCreateContentView(): View {
        // The callback runs before every show, so the image is reloaded and the click handlers are
        // attached again each time the popup opens.
        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, parentView: View?, isAnchor: Boolean): Boolean {
                loadData(contentView)
                return true
            }
        })
        val contentView = createPopupById(R.layout.dialog_customer_service)
        return contentView
    }

    private fun loadData(contentView:View){
        //加载二维码
        val qrCodeIv = contentView.findViewById<ImageView>(R.id.qrCodeIv)
        Glide.with(attachActivity.applicationContext).load(customerServiceEntity.qrCodeImage).into(qrCodeIv)
        //复制微信号
        val copyWeChatNo = contentView.findViewById<BLTextView>(R.id.copyWeChatNo)
        copyWeChatNo.singleClick {
            CopyUtil.copyText(contentView,customerServiceEntity.wx,true)
            dismiss()
        }
        //保存图片
        val saveImage = contentView.findViewById<BLTextView>(R.id.saveImage)
        saveImage.singleClick {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The save runs only from the callback, after the permission request has been handled.
            CommonUtil.askPermissions(attachActivity, permissions,false,"","","文件保存需要写入存储空间权限，您确定为应用授权吗？"){
                saveImage(contentView)
            }
        }
    }


    override fun dismiss() {
        // Clearing here disposes any save still in progress, so its toast is not shown after the
        // popup closes.
        compositeDisposable?.clear()
        super.dismiss()

    }

    fun saveImage(contentView: View) {
        // A random UUID name means each save writes a new file and never overwrites an earlier
        // one.
        val file = File(PathUtils.getExternalPicturesPath(), "${UUID.randomUUID()}.png")
        // Both the work and the result run on the main thread; if drawToBitmap throws, for example
        // because the image view is not laid out yet, create routes the exception to onError.
        Observable.create<File> { emitter ->
            val qrCodeIv = contentView.findViewById<ImageView>(R.id.qrCodeIv)
            val save = ImageUtils.save(qrCodeIv.drawToBitmap(), file, Bitmap.CompressFormat.PNG, true)
            if (save) {
                emitter.onNext(file)
            } else {
                emitter.onNext(file)
            }
            emitter.onNext(file)
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<File> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the Disposable lets dismiss() stop this subscription.
                        compositeDisposable?.add(d)
                    }

                    override fun onNext(t: File) {
                        // Success is judged by whether the file exists on disk, not by the value
                        // that ImageUtils.save returned.
                        if (t.exists()) {
                            // Asking the media scanner to index the file makes the image show up
                            // in gallery apps.
                            FileUtils.notifySystemToScan(t)
                            toast("保存成功")
                        } else {
                            toast("未获取到二维码图片")
                        }
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        toast("操作失败")
                    }

                })
    }

    override fun onCreateShowAnimator() =
            AnimatorSet().apply {
                duration = 300
                play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                        .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                        .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
            }

    override fun onCreateDismissAnimator() =
            AnimatorSet().apply {
                duration = 300
                // Reverses the show animation, shrinking and fading out over 300 ms, but adds no
                // end listener, unlike SearchPasteDialog.
                play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                        .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                        .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
            }
}
