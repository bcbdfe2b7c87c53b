/*
 * Shows an invite screen, lets the user copy the invite text, and lets them share or save a
 * poster. initData asks the presenter for invite data, and onGetInviteData maps each BaseResult
 * code to a loading-service state. On success it fills the invite code, a QR code and a paged
 * banner. The QR bitmap is built in onGetInviteData, kept on bannerAdapter, and recycled in
 * onDestroy. Poster actions first ask for storage permission, then getShareBitmap captures the
 * visible banner page to a PNG file, handleDelay enforces a 1500 ms minimum wait and maps errors,
 * and a per-action callback runs on the main thread.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ParseException
import android.net.Uri
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.InviteBannerAdapter
import com.aldevio.taobaoke.base.IBasePresenter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.ShareDialog
import com.aldevio.taobaoke.entity.InviteEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.InvitePresenter
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.ShareFileUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.UUID
import javax.net.ssl.SSLHandshakeException

/**
 * @Desc 邀请好友
 */
@ContentView(R.layout.activity_invite)
class InviteActivity : MvpActivity<MineContract.IInvitePresenter>(), MineContract.IInviteView {
    /**
     * Lazy, so it is created on first use in initView; it also carries the QR bitmap from
     * onGetInviteData to onDestroy.
     */
    private val bannerAdapter: InviteBannerAdapter by lazy { InviteBannerAdapter() }

    override fun createPresenter(): MineContract.IInvitePresenter = InvitePresenter(this)

    override fun initView() {
        config {
            immersive = true
            darkFont = true
        }
        TitleBar.getTitleBar(this, "邀请好友")
                .setStatusColor(android.graphics.Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).setOnClickListener { onBackPressed() }
        // The loading views replace the scroll container. The blank texts set here are replaced
        // with result.msg in onGetInviteData. If register returns null, loadingService stays null
        // and onGetInviteData skips its whole body, including finishing the refresh.
        loadingService = Loading.default.register(findViewById<NestedScrollView>(R.id.container))?.apply {
            setEmptyViewData(R.mipmap.ic_order_non_data,
                    "未获取到邀请信息哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // Copies the inviteText that onGetInviteData stores in copyInviteCode's tag; before data
        // arrives the tag is null, so an empty string is copied.
        findViewById<BLTextView>(R.id.copyInviteCodeBtn).singleClick {
            CopyUtil.copyText(this, findViewById<BLTextView>(R.id.copyInviteCode)
                    .tag as? String ?: "",
                    true)
        }
        findViewById<BLTextView>(R.id.sharePoster).singleClick {
            // Sent to the presenter on each tap of the poster button, before the dialog opens,
            // whichever option the user later picks.
            mPresenter?.doTask(HttpRequest().apply { put("invitation", true) })
            // The three method references become the dialog's actions: share to friend, share to
            // timeline, and save. Each one runs the same permission, capture and delay chain.
            ShareDialog(this, this::shareByWeiFriend, this::shareByWeiTimeLine,
                    this::shareBySave)
                    .setPopupGravity(Gravity.BOTTOM).showPopupWindow()
        }
        // Snapping one page at a time makes the first visible item the page that getShareBitmap
        // captures.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = bannerAdapter
        // Pull-to-refresh reruns initData; onGetInviteData finishes the refresh and enables it
        // again.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { initData() }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getInviteData()
    }

    override fun onGetInviteData(result: BaseResult<InviteEntity>) {
        loadingService?.apply {
            // Passing the success flag lets the header show a failed finish for non-success codes.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.let {
                        // The displayed invite code is the code query parameter of downloadUrl.
                        // For example, a URL ending in ?code=AB12 shows AB12, and a URL without
                        // that parameter shows no text.
                        var parse = Uri.parse(it.downloadUrl)
                        findViewById<BLTextView>(R.id.copyInviteCode).tag = it.inviteText
                        findViewById<TextView>(R.id.inviteCode).text = parse.getQueryParameter("code")
                        val logoBitmap =
                                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                        // Encodes the full download URL as a 1000-pixel black QR code with the
                        // launcher icon as its logo.
                        val bitmap = QRCodeEncoder.syncEncodeQRCode(it.downloadUrl, 1000,
                                Color.BLACK, logoBitmap)
                        // Assigned before refresh(...) so the bitmap is already set when the new
                        // list is bound.
                        bannerAdapter.qrCodeBitmap = bitmap
                        bannerAdapter.refresh(result.data?.imageList)
                        // Jumps back to the first page so a refresh does not leave the pager at a
                        // page index from the old list.
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                    // A success reply with null data skips the let block above and shows the empty
                    // view over the content.
                    if (isNull(result.data)) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // No view state is chosen for this code; the refresh header was already finished
                // above.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登陆
                }
                else -> {
                    // Any code not listed above is shown as a failure with the reply's message.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles the bitmap only if it is present and not yet recycled, then clears the field so
        // the adapter holds no recycled bitmap.
        if (!isNull(bannerAdapter.qrCodeBitmap) && !bannerAdapter.qrCodeBitmap?.isRecycled!!) {
            bannerAdapter.qrCodeBitmap?.recycle()
            bannerAdapter.qrCodeBitmap = null
        }
    }

    /**
     *  获取分享图片
     */
    private fun getShareBitmap(): Observable<BaseResult<File>> {
        // Builds a random-named PNG path in the external pictures folder and emits it in a
        // BaseResult, then completes. The path is emitted even when nothing was written, so
        // callers must check that the file exists. The source runs on the main thread because it
        // draws a view; results move to io for the delay in handleDelay.
        return Observable.create<BaseResult<File>> { emitter ->
            val shareBitmap = File(PathUtils.getExternalPicturesPath(), "${UUID.randomUUID()}.png")
            val findViewById = findViewById<RecyclerView>(R.id.recyclerView)
            // Safe cast: with a missing view or any other layout manager, the else branch emits
            // the unwritten path.
            val linearLayoutManager = findViewById?.layoutManager as? LinearLayoutManager
            if (linearLayoutManager != null) {
                // Captures the first visible banner page. With PagerSnapHelper this is the page
                // snapped into view. If no view is found, an unwritten path is emitted.
                val zeroChild = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition())
                zeroChild?.let { view ->
                    val drawToBitmap = view.drawToBitmap()
                    if (drawToBitmap != null) {
                        emitter.onNext(if (ImageUtils.save(drawToBitmap, shareBitmap, Bitmap.CompressFormat.PNG, true)) BaseResult(shareBitmap) else BaseResult(shareBitmap))
                    }
                } ?: emitter.onNext(BaseResult(shareBitmap))
            } else {
                emitter.onNext(BaseResult(shareBitmap))
            }
            emitter.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
    }

    /**
     * 等待分享图片生成，至少耗时1500ms，出错时转换为对应的错误结果，最后在主线程回调 block
     */
    private fun handleDelay(presenter: IBasePresenter<*>, observable: Observable<BaseResult<File>>,
                            block: (BaseResult<File>) -> Unit) {
        // The start time is taken when handleDelay is called. If the capture took 400 ms, the io
        // thread sleeps 1100 ms before the result moves to the main thread; if it took 2000 ms,
        // there is no sleep.
        val currentTimeMillis = System.currentTimeMillis()
        // The source still runs on the main thread, because the subscribeOn inside getShareBitmap
        // is nearer the source and wins. The sleeps run on io because getShareBitmap already
        // switched with observeOn.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val spent = System.currentTimeMillis() - currentTimeMillis
                    if (spent < 1500L) {
                        Thread.sleep(1500L - spent)
                    }
                }
                .doOnError {
                    val spent = System.currentTimeMillis() - currentTimeMillis
                    if (spent < 1500L) {
                        Thread.sleep(1500L - spent)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { presenter.addSubscription(it) }
                .onErrorReturn { throwable ->
                    throwable.printStackTrace()
                    val result = BaseResult<File>()
                    when {
                        !NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context) -> {
                            result.code = BaseResult.NETWORK_ERROR_CODE
                            result.msg = "网络异常，请检查网络设置`"
                        }
                        // HTTP statuses not listed in this inner when are reported as a server
                        // error too.
                        throwable is HttpException -> when (throwable.code()) {
                            401, 403, 404, 408, 500, 502, 503, 504 -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                            else -> {
                                result.code = BaseResult.SERVER_ERROR_CODE
                                result.msg = "服务器开小差啦~"
                            }
                        }
                        // Parsing failures count as local errors rather than server errors;
                        // ParseException here is the android.net one imported above.
                        throwable is JsonParseException || throwable is JSONException
                                || throwable is ParseException || throwable is MalformedJsonException -> {
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "数据解析失败~"
                        }
                        throwable is ConnectException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接失败~"
                        }
                        throwable is SSLHandshakeException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "证书验证失败~"
                        }
                        throwable is ConnectTimeoutException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接超时~"
                        }
                        // Both timeout types share one message and the server-error code.
                        throwable is SocketTimeoutException -> {
                            result.code = BaseResult.SERVER_ERROR_CODE
                            result.msg = "连接超时~"
                        }
                        else -> {
                            // Anything else, such as an exception thrown while capturing the page,
                            // becomes a local unknown error.
                            result.code = BaseResult.LOCAL_ERROR_CODE
                            result.msg = "未知错误~"
                        }
                    }
                    result
                }
                .subscribe(object : BaseObserver<BaseResult<File>, File>() {
                    // BaseObserver's own onNext runs before block, which then gets the result,
                    // success or mapped error, on the main thread.
                    override fun onNext(t: BaseResult<File>) {
                        super.onNext(t)
                        block(t)
                    }
                })
    }

    /**
     * 分享到微信朋友
     */
    private fun shareByWeiFriend() {
        // Writing the PNG needs storage permission, so the progress dialog and capture start only
        // inside the callback that askPermissions invokes.
        CommonUtil.askPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), false,
                "", "", "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {
            showProgressDialog("图片保存中,请稍候")
            mPresenter?.let { presenter ->
                handleDelay(presenter, getShareBitmap()) { t ->
                    hideProgressDialog()
                    // A missing file covers both a failed save and the unwritten path that
                    // getShareBitmap emits when no page view was found.
                    if (t.data != null && t.data?.exists() == true) {
                        ShareFileUtils.shareBitmapToWeiXinFriend(this@InviteActivity, t.data!!)
                    } else {
                        toast(this@InviteActivity, "未获取到分享专属海报")
                    }
                }
            }
        }
    }

    /**
     *  分享到微信朋友圈
     */
    private fun shareByWeiTimeLine() {
        // Same chain as shareByWeiFriend; only the share call made on success differs.
        CommonUtil.askPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), false,
                "", "", "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {
            showProgressDialog("图片保存中,请稍候")
            mPresenter?.let { presenter ->
                handleDelay(presenter, getShareBitmap()) { t ->
                    hideProgressDialog()
                    if (t.data != null && t.data?.exists() == true) {
                        ShareFileUtils.shareBitmapToWeiXinTimeLine(
                                this@InviteActivity, t.data!!)
                    } else {
                        toast(this@InviteActivity, "未获取到分享专属海报")
                    }
                }
            }
        }
    }

    /**
     * 保存到相册
     */
    private fun shareBySave() {
        // Saving needs no extra step, because the PNG that getShareBitmap writes is the saved
        // image, so a success only reports it.
        CommonUtil.askPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), false,
                "", "", "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {
            showProgressDialog("图片保存中,请稍候")
            mPresenter?.let { presenter ->
                handleDelay(presenter, getShareBitmap()) { t ->
                    hideProgressDialog()
                    if (t.data != null && t.data?.exists() == true) {
                        toast(this@InviteActivity, "分享专属海报保存成功")
                    } else {
                        toast(this@InviteActivity, "未获取到分享专属海报保存")
                        hideProgressDialog()
                    }
                }
            }
        }
    }
}
