/*
 * Shows a promotion screen whose content comes from the presenter: each successful load puts the
 * code text, link and image address into view tags, and each button acts on whatever those tags
 * hold. initData runs the first load, and the refresh icon repeats it. The save button builds a
 * 750×1334 poster from the downloaded image, a QR code of the saved invite code and centred text.
 * It then writes the poster as a PNG to the pictures folder and reports the result through the
 * presenter's handleDelay.
 */
package com.aldevio.taobaoke.ui.index.eleme

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextPaint
import android.util.Log
import android.view.Gravity

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.dialog.JumpTaoBaoDialog
import com.aldevio.taobaoke.entity.ElemeInfo
import com.aldevio.taobaoke.ext.TAG
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.index.ElemePresenter
import com.aldevio.taobaoke.util.AlibcUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_eleme.*

@ContentView(R.layout.activity_eleme)
class ElemeActivity : MvpActivity<IndexContract.IElemePresenter>(), IndexContract.IElemeView {
    private val compositeDisposable = CompositeDisposable()
    override fun createPresenter(): IndexContract.IElemePresenter = ElemePresenter(this)

    override fun initView() {
        config { it.immersive = true; it.darkFont = true }
        mContentView?.background = null
        val titleBar = TitleBar.getTitleBar(this, "饿了么")
        titleBar.setStatusColor()
        titleBar.setRightImage(R.mipmap.ic_eleme_refresh)
        titleBar.setTitleBackgroundColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }
        rightImage.singleClick {
            // Turns the refresh icon one full turn over 1000 ms when a reload is requested; the
            // animation is not tied to when the reload finishes.
            val objectAnimator = ObjectAnimator.ofFloat(rightImage, "rotation", 0f, 360f)
            objectAnimator.duration = 1000
            objectAnimator.start()
            mPresenter?.getElemeInfo()
        }
        elemeOrder.singleClick {
            // Only onGetElemeInfo sets this tag, and only on a successful result, so null means no
            // link has been loaded yet.
            if (elemeOrder.tag != null) {
                JumpTaoBaoDialog(this, "", "再忙也要好好吃饭哦～") {
                    Log.e(TAG, "initView: " + javaClass.simpleName)
                    AlibcUtil.openByUrl(this@ElemeActivity, elemeOrder.tag as String)
                    // The task is reported only when the saved task equals "gift"; the task name
                    // itself becomes the request key, so the request carries gift = true.
                    if (SavedData.getInstance().task == "gift") {
                        val request = HttpRequest()
                        request[SavedData.getInstance().task.toString()] = true
                        mPresenter?.doTask(request)
                    }

                }.setPopupGravity(Gravity.CENTER).showPopupWindow()
            } else {
                toast("暂无跳转链接")
            }
        }

        /** 复制淘口令 */
        copyWordBtn.singleClick {
            // Holds the same code text shown in tklTv; it stays null until a successful load.
            if (copyWordBtn.tag != null) {
                CopyUtil.copyText(this@ElemeActivity, copyWordBtn.tag as String, false)
                toast("淘口令已复制，快去粘贴吧～")
            } else {
                toast("暂无可供复制的口令")
            }

        }
        //下载
        download.singleClick {
            // With no image address the click is ignored without a toast, and no progress dialog
            // is shown.
            if (download.tag == null) return@singleClick
            showProgressDialog("保存中")
            val observable = Observable.create<BaseResult<File>> {
                // get() blocks until the file is downloaded, so this body runs on whatever thread
                // handleDelay subscribes on; an exception thrown here reaches the subscriber as an
                // error, not as a FAILURE_CODE result.
                val file = Glide.with(this@ElemeActivity).load(download.tag).downloadOnly(750, 1334).get()
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                val invitationCode = SavedData.getInstance().inviteCode
                val qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(invitationCode, 168)
                // The canvas matches the 750×1334 download size; the source is drawn at the origin
                // with an identity matrix, so it is neither scaled nor moved.
                val bitmap2 = Bitmap.createBitmap(750, 1334, Bitmap.Config.ARGB_8888)
                //初始化画布
                val canvas = Canvas(bitmap2)
                //将源图片绘制到画布上
                canvas.drawBitmap(bitmap, Matrix(), null)
                //绘制二维码
                canvas.drawBitmap(qrCodeBitmap, (750 - qrCodeBitmap.width) / 2f, 983f, null)
                //将文字绘制到画布上
                val paint = TextPaint()
                paint.isAntiAlias = true
                paint.color = Color.WHITE
                paint.textSize = 28f
                canvas.drawText("邀请码", (750 - paint.measureText("邀请码")) / 2f, 1202f, paint)
                paint.textSize = 40f
                // The text is measured after the size changes to 40, so its centring uses the same
                // size it is drawn with.
                canvas.drawText(invitationCode, (750 - paint.measureText(invitationCode)) / 2f, 1263f, paint)
                //UUID.randomUUID().toString()随机生成文件名
                val f = File(PathUtils.getExternalPicturesPath(), UUID.randomUUID().toString() + ".png")
                //Bitmap.CompressFormat.PNG图片的保存格式，png
                //将图片保存到指定路径
                if (ImageUtils.save(bitmap2, f, Bitmap.CompressFormat.PNG, true)) {
                    // 通知系统更新相册
                    FileUtils.notifySystemToScan(f)
                    // The emitter only calls onNext; onComplete is never called.
                    it.onNext(BaseResult(f, BaseResult.SUCCESS_CODE))
                } else {
                    it.onNext(BaseResult(f, BaseResult.FAILURE_CODE))
                }
            }
            mPresenter?.let { presenter ->
                presenter.handleDelay(observable) { t ->
                    hideProgressDialog()
                    toast(if (t.isSuccess) "保存成功" else "保存失败")
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getElemeInfo()
    }


    override fun onGetElemeInfo(result: BaseResult<ElemeInfo>) {
        if (result.isSuccess) {
            // When data is null, the tags from the previous load stay in place; a failed load
            // shows its message and also keeps them.
            result.data?.run {
                tklTv.text = kl
                elemeOrder.tag = url
                copyWordBtn.tag = kl
                download.tag = img
            }
        } else toast(result.msg)
    }

    override fun onDoTask(result: BaseResult<Any>) {

    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

}
