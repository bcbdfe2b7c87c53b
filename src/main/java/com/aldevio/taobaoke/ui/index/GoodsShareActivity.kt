/*
 * Shows a shareable product card for one of four platform types and lets the user share or save
 * its images. initView builds one RecyclerView from five lazily created adapters that share the
 * type, the earnings string and each other. initData asks the presenter for the product, and
 * onGetGoodsShareInfoData feeds the result either into those adapters or into a loading-state
 * page. The bottom adapter's callback opens ShareDialog, whose three actions each ask for storage
 * access, run downloadBitmap on an io thread, keep the progress dialog up for at least 1500 ms,
 * and then share to a WeChat chat, share to the timeline, or only save. The image selection lives
 * in the checked flags of the CheckStringValue objects held by goodsShareEntity; the image adapter
 * receives them and the share actions read them.
 */
package com.aldevio.taobaoke.ui.index

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.net.ParseException
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsShareBottomAdapter
import com.aldevio.taobaoke.adapter.GoodsShareEarningsAdapter
import com.aldevio.taobaoke.adapter.GoodsShareImageAdapter
import com.aldevio.taobaoke.adapter.GoodsShareShowScreenAdapter
import com.aldevio.taobaoke.adapter.GoodsShareShowTextAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract.IGoodsSharePresenter
import com.aldevio.taobaoke.contract.IndexContract.IGoodsShareView
import com.aldevio.taobaoke.dialog.ShareDialog
import com.aldevio.taobaoke.entity.CheckStringValue
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.GoodsSharePresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.ShareFileUtils
import com.aldevio.taobaoke.util.VersionUtil
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.alibaba.android.vlayout.LayoutViewFactory
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.bumptech.glide.Glide
import com.raltevex.network.NetworkContextWrapper
import com.raltevex.network.entity.BaseResult
import com.raltevex.network.utils.NetworkUtil
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.noober.background.view.BLImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/**
 * @description 商品分享页面
 */
@ContentView(R.layout.activity_common_recyclerview)
class GoodsShareActivity : MvpActivity<IGoodsSharePresenter>(), IGoodsShareView {

    /**
     * Selects the platform the product belongs to. It is Serializable so it can be read back from
     * the goodsShareType intent extra, and the code tells the cases apart with is checks, as in
     * the empty-image choice in initView.
     */
    sealed class GoodsShareType : Serializable {
        object AliGoodsShare : GoodsShareType()
        object VipGoodsShare : GoodsShareType()
        object PddGoodsShare : GoodsShareType()
        object JDGoodsShare : GoodsShareType()
    }

    /**
     * Latest product from the presenter, set to result.data on every response whatever its code,
     * so an error response without data clears an earlier product and the share actions then find
     * nothing checked.
     */
    private var goodsShareEntity: GoodsShareInfoEntity? = null

    /**
     * Read on first use; a missing extra or one of another type makes the cast throw, so callers
     * must put a GoodsShareType under goodsShareType.
     */
    private val goodsShareType: GoodsShareType by lazy {
        intent.getSerializableExtra("goodsShareType") as GoodsShareType
    }
    /**
     * A missing extra becomes an empty string; the value is only passed on to the earnings
     * adapter.
     */
    private val earnings: String by lazy {
        intent.getStringExtra("earnings") ?: ""
    }
    /**
     * Evaluated on first access, which is the presenter call in initData. A blank id shows a toast
     * saying the parameters are wrong and starts finishing the activity, but the blank string is
     * still what the property returns, so that presenter call still runs with it.
     */
    private val tklOrGoodsId: String by lazy {

        (intent.getStringExtra("tklOrGoodsId") ?: "").apply {
            if (isBlank()) {
                this@GoodsShareActivity.toast("参数不正确")
                finishWithAnimation()
            }
        }
    }
    /**
     * The adapters are lazy so they can refer to each other regardless of declaration order:
     * showScreenAdapter is built with earningsAdapter and showTextAdapter, imageAdapter with
     * showScreenAdapter, and bottomAdapter with showTextAdapter and callback. All of them are
     * first created when initView attaches them.
     */
    private val earningsAdapter by lazy {
        GoodsShareEarningsAdapter(goodsShareType, earnings)
    }
    private val showScreenAdapter by lazy {
        GoodsShareShowScreenAdapter(goodsShareType, earningsAdapter, showTextAdapter)
    }
    private val showTextAdapter by lazy {
        GoodsShareShowTextAdapter(goodsShareType)
    }
    private val imageAdapter by lazy {
        GoodsShareImageAdapter(showScreenAdapter)
    }
    private val bottomAdapter by lazy {
        // The reference to callback is how the bottom row opens ShareDialog.
        GoodsShareBottomAdapter(goodsShareType, showTextAdapter, this::callback)
    }


    /**
     * The presenter gets this activity as its view, so its results come back through
     * onGetGoodsShareInfoData and onShareGoodsCount.
     */
    override fun createPresenter(): IGoodsSharePresenter = GoodsSharePresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        // The title reads 创建分享 (create share) over a transparent status bar.
        TitleBar
            .getTitleBar(this, "创建分享")
            .setStatusColor(Color.TRANSPARENT)

        // The back icon closes the page with the same animation used for a blank id.
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // If register returns null, loadingService stays null, and onGetGoodsShareInfoData then
        // skips all of its work, including ending the pull-to-refresh.
        loadingService =
            Loading.default.register(findViewById<RecyclerView>(R.id.recyclerView))?.apply {
                // Vip products get their own empty-state image; the other three types share one.
                val emptyImgRes = when (goodsShareType) {
                    is GoodsShareType.VipGoodsShare ->
                        R.mipmap.ic_vip_goods_detail_non_data
                    else ->
                        R.mipmap.ic_goods_detail_non_data
                }
                // Only the empty state has fixed text, saying the product is no longer listed. The
                // failure, local, server and network texts start blank and are filled from
                // result.msg when a response arrives.
                setEmptyViewData(emptyImgRes, "当前商品已下架哦～")
                setFailureViewData(emptyImgRes, "")
                setLocalErrorViewData(emptyImgRes, "")
                setServeErrorViewData(emptyImgRes, "")
                setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
            }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The first row sits 13 dp below the top and rows are 13 dp apart, converted to pixels
            // for this screen.
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this@GoodsShareActivity, 13f))
                .setVGap(DimenUtils.dip2px(this@GoodsShareActivity, 13f))
                .build()
                .apply {
                    addItemDecoration(this)
                }
            // All five adapters are attached together. The cast below needs the layout manager to
            // be a VirtualLayoutManager by this point, or it throws ClassCastException.
            this.attachAdapterForRecyclerView {
                listOf(
                    earningsAdapter,
                    showScreenAdapter,
                    showTextAdapter,
                    imageAdapter,
                    bottomAdapter
                )
            }
            (layoutManager as VirtualLayoutManager).setLayoutViewFactory(object : LayoutViewFactory {
                // vlayout asks this factory for the views it places behind layout helpers; a new
                // BLImageView is returned each time.
                override fun generateLayoutView(c: Context): View {
                    return BLImageView(this@GoodsShareActivity)
                }
            })
        }

        findViewById<SmartRefreshLayout>(R.id.srl).apply {
            // Pull to refresh simply refetches; onGetGoodsShareInfoData ends the refresh and
            // enables it again.
            setOnRefreshListener { initData() }
        }

    }

    /**
     * super.initData runs first, and the fetch is skipped when mPresenter is null. Reading
     * tklOrGoodsId here is what triggers its blank check.
     */
    override fun initData() {
        super.initData()
        this@GoodsShareActivity.mPresenter?.getGoodsInfoData(goodsShareType, tklOrGoodsId)
    }

    /**
     * Public so the function reference can be handed to GoodsShareBottomAdapter. Each press builds
     * a new dialog anchored to the bottom and wired to the three share actions.
     */
    fun callback() {
        ShareDialog(this, this::shareByWeChatFriend, this::shareByWeChatTimeLine, this::shareBySave)
            .setPopupGravity(Gravity.BOTTOM)
            .showPopupWindow()
    }

    /**
     * Handles every response of the product fetch, success or error. The refresh layout is
     * finished first with the success flag so its header shows the outcome, then the loading page
     * is switched by result code.
     */
    override fun onGetGoodsShareInfoData(result: BaseResult<GoodsShareInfoEntity>) {
        goodsShareEntity = result.data
        loadingService?.let { loadingService ->
            findViewById<SmartRefreshLayout>(R.id.srl)?.let { srl ->
                srl.finishRefresh(result.isSuccess)
                srl.setEnableRefresh(true)
            }
            when (result.code) {
                // On success the content page is shown first; a success with null data is then
                // replaced by the empty page below.
                BaseResult.SUCCESS_CODE -> {

                    loadingService.showSuccess()

                    // Each adapter gets a one-item list holding the same entity.
                    result.data?.let { goodsShareInfoEntity ->

                        goodsShareEntity = goodsShareInfoEntity

                        earningsAdapter.visibility(true)

                        earningsAdapter.refresh(mutableListOf(goodsShareInfoEntity))

                        showScreenAdapter.refresh(mutableListOf(goodsShareInfoEntity))

                        showTextAdapter.refresh(mutableListOf(goodsShareInfoEntity))

                        // The image list is the QR code followed by the small images. It holds the
                        // very CheckStringValue objects stored in goodsShareEntity, so whatever
                        // checked flags they carry are what downloadBitmap and
                        // shareByWeChatTimeLine read later.
                        val imageList = mutableListOf<CheckStringValue>()

                        goodsShareInfoEntity.qrUrl.apply {
                            // The QR code starts selected on every load; small images keep the
                            // checked value they arrived with.
                            this.checked = true
                            imageList.add(this)
                        }

                        // A null or empty smallImages leaves a one-item list with just the QR
                        // code.
                        goodsShareInfoEntity.smallImages?.takeIf {
                            it.isNotEmpty()
                        }?.let { smallImages ->
                            imageList.addAll(smallImages)
                        }

                        imageAdapter.refresh(imageList)

                        bottomAdapter.refresh(mutableListOf(goodsShareInfoEntity))
                    }

                    // Example: SUCCESS_CODE with null data skips the block above and ends on the
                    // empty page, whose text says the product is no longer listed.
                    if (result.data.isNull()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error code copies result.msg into its page before showing it.
                BaseResult.FAILURE_CODE -> {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    loadingService.setNetworkErrorViewData(result.msg)
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    loadingService.setServeErrorViewData(result.msg)
                    loadingService.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    loadingService.setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                }
                // No page change for this code; only the refresh end above happens.
                BaseResult.NEED_LOGIN_CODE -> {

                }
                else -> {
                    // Unknown codes are shown like a plain failure.
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Reply to the share-count report sent from the share observers. Only a success is shown, as a
     * toast with its message; failures stay silent.
     */
    override fun onShareGoodsCount(result: BaseResult<String>) {
        if (result.isSuccess) {
            toast(result.msg)
        }
    }

    /**
     * Downloads every checked image and copies it into the public pictures folder, emitting one
     * BaseResult whose data lists the copied files in order: QR code first, then checked small
     * images. Nothing here picks a thread; callers subscribe on Schedulers.io because the get()
     * calls block. RxJava turns any exception thrown inside create, such as a failed download from
     * get(), into onError. When nothing is checked the result carries an empty list, not an error.
     */
    fun downloadBitmap() = Observable.create<BaseResult<List<File>>> { emitter ->

        mutableListOf<String>().apply {

            // The QR code counts only if its checked flag is set.
            goodsShareEntity?.qrUrl?.apply {
                takeIf {
                    it.checked
                }?.let {
                    add(it.value)
                }
            }

            // map is used only for its side effect of adding to the outer list; its own result is
            // dropped.
            goodsShareEntity?.smallImages?.filter {
                it.checked
            }?.map {
                this.add(it.value)
            }

        }.mapIndexed { index, it ->
            // The name keeps the slash and gets the list index, so "x/img/p1.jpg" at index 0 gives
            // "/0_p1.jpg", which File(parent, child) places directly under the pictures folder. A
            // URL with no "/" makes substring(-1) throw.
            // List.mapIndexed is eager, so every Glide request is submitted here before any get()
            // below blocks, which lets the downloads overlap.
            "/$index" + it.substring(it.lastIndexOf("/"), it.length).replace("/", "_") to Glide.with(this@GoodsShareActivity)
                .downloadOnly()
                .load(it)
                .submit()
        }.map {
            // get() waits for each download in list order and yields Glide's cached file; a failed
            // request throws here.
            File(PathUtils.getExternalPicturesPath(), it.first) to it.second.get()
        }.map {
            try {
                // Overwrite is on, so a later run that produces the same index and file name
                // replaces the earlier copy; for example, two shares that both start with p1.jpg
                // leave one /0_p1.jpg.
                it.second.copyTo(it.first, true)
            } catch (ex: FileAlreadyExistsException) {
                Log.e("result", "good share image copy file failure")
            }
            // The media scan makes the copy visible to gallery apps. The target file, not Glide's
            // cache file, is what goes into the result.
            FileUtils.notifySystemToScan(it.first)
            it.first
        }.let { fileList ->
            BaseResult<List<File>>().apply { data = fileList }
        }.let {
            // Exactly one onNext is emitted per subscription.
            emitter.onNext(it)
        }
    }

    /**
     * Shares to a WeChat chat. After storage access it downloads and copies the checked images,
     * then hands the files to ShareFileUtils. shareByWeChatTimeLine and shareBySave run the same
     * pipeline and differ only in the pre-check and in what onNext does.
     */
    private fun shareByWeChatFriend() {
        CommonUtil.askPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {

            // The dialog is hidden in the observer's onNext, which both outcomes reach because
            // onErrorReturn turns errors into a result.
            showProgressDialog("图片保存中,请稍候")

            mPresenter?.let { presenter ->
                val observable = downloadBitmap()
                // Start time for the 1500 ms floor below, taken before subscribing.
                val currentTimeMillis = System.currentTimeMillis()
                // subscribeOn(io) runs downloadBitmap and both sleeps off the main thread, because
                // they sit before observeOn; disposal also happens on io.
                observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext {
                        // wait until at least 1500 ms have passed since the start
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        // Example: a download done at 400 ms sleeps 1100 ms more, so the progress
                        // dialog stays up about 1.5 s; one that took 2000 ms does not sleep.
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .doOnError {
                        // Errors get the same floor before being turned into a result.
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { presenter.addSubscription(it) }
                    .onErrorReturn {
                        // Runs on the main thread and maps any error into a BaseResult, so the
                        // observer always sees onNext. Only code and msg are set here, not data.
                        it.printStackTrace()
                        (BaseResult::class.java.newInstance() as BaseResult<List<File>>).apply {
                            // A missing connection wins over the error's type: even an
                            // HttpException raised while offline gets NETWORK_ERROR_CODE.
                            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            } else {
                                // Every HTTP status, listed or not, ends as SERVER_ERROR_CODE with
                                // the same server-hiccup message.
                                if (it is HttpException) {
                                    when (it.code()) {
                                        401, 408, 500, 403, 404 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        502, 503, 504 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        else -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                    }
                                } else {
                                    // Parse failures count as local errors; connection,
                                    // certificate and timeout failures count as server errors,
                                    // each with its own message. Anything else, such as an
                                    // ExecutionException from a failed Glide get(), becomes
                                    // LOCAL_ERROR_CODE with the unknown-error message.
                                    if (it is JsonParseException
                                        || it is JSONException
                                        || it is ParseException
                                        || it is MalformedJsonException
                                    ) {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    } else if (it is ConnectException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    } else if (it is SSLHandshakeException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    } else if (it is ConnectTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else if (it is SocketTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }.subscribe(object : BaseObserver<BaseResult<List<File>>, List<File>>() {
                        // Runs on the main thread. The mapped error messages are not shown here: a
                        // result without files only produces the generic 操作失败 (operation failed)
                        // toast.
                        override fun onNext(t: BaseResult<List<File>>) {
                            super.onNext(t)
                            hideProgressDialog()

                            t.data?.takeIf {
                                it.isNotEmpty()
                            }?.let {

                                // The share count is reported with the id kept in SavedData, not
                                // tklOrGoodsId, and only when that id is non-blank; the reply
                                // arrives in onShareGoodsCount.
                                SavedData.getInstance().shareGoodsId?.takeIf {
                                    it.isNotBlank()
                                }?.let {
                                    this@GoodsShareActivity.mPresenter?.shareGoodsCount(it)
                                }

                                // The files are spread into a vararg in selection order.
                                ShareFileUtils.shareBitmapToWeiXinFriend(this@GoodsShareActivity, *it.toTypedArray())
                            } ?: this@GoodsShareActivity.toast("操作失败")
                        }
                    })
            }


        }

    }

    /**
     * Package name whose installed version code is compared in shareByWeChatTimeLine.
     */
    val PACKAGE_NAME_WEI_XIN: String = "com.tencent.mm"

    /**
     * Version-code threshold for the single-image rule in shareByWeChatTimeLine, compared with >=.
     */
    val VERSION_CODE_FOR_WEI_XIN_VER7 = 1380

    /**
     * 分享朋友圈
     */
    private fun shareByWeChatTimeLine() {

        // Rebuilds the same selection downloadBitmap will use, QR code first, so the count can be
        // checked before asking for storage access; the two lists must stay built the same way.
        mutableListOf<String>().apply {

            goodsShareEntity?.qrUrl?.apply {
                takeIf {
                    it.checked
                }?.let {
                    add(it.value)
                }
            }

            goodsShareEntity?.smallImages?.filter {
                it.checked
            }?.map {
                this.add(it.value)
            }

        }.takeIf {
            // Example: the QR code plus one small image gives size 2, and with the installed
            // version code at or above the threshold the share stops here. The toast says WeChat
            // 7.0 and later accept only one image on the timeline. A size of 0 or 1 passes and
            // continues.
            VersionUtil.getVersionCode(this@GoodsShareActivity, PACKAGE_NAME_WEI_XIN) >= VERSION_CODE_FOR_WEI_XIN_VER7
                    && it.size > 1
        }?.let {
            toast("微信7.0及以上朋友圈仅支持单张图片分享")
            // The return leaves shareByWeChatTimeLine itself, since the let block is inline.
            return
        }

        // From here the flow matches shareByWeChatFriend; only the final ShareFileUtils call
        // differs.
        CommonUtil.askPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {

            showProgressDialog("图片保存中,请稍候")

            mPresenter?.let { presenter ->
                val observable = downloadBitmap()
                val currentTimeMillis = System.currentTimeMillis()
                observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext {
                        // wait until at least 1500 ms have passed since the start
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .doOnError {
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { presenter.addSubscription(it) }
                    .onErrorReturn {
                        it.printStackTrace()
                        (BaseResult::class.java.newInstance() as BaseResult<List<File>>).apply {
                            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            } else {
                                if (it is HttpException) {
                                    when (it.code()) {
                                        401, 408, 500, 403, 404 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        502, 503, 504 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        else -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                    }
                                } else {
                                    if (it is JsonParseException
                                        || it is JSONException
                                        || it is ParseException
                                        || it is MalformedJsonException
                                    ) {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    } else if (it is ConnectException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    } else if (it is SSLHandshakeException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    } else if (it is ConnectTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else if (it is SocketTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }.subscribe(object : BaseObserver<BaseResult<List<File>>, List<File>>() {
                        override fun onNext(t: BaseResult<List<File>>) {
                            super.onNext(t)
                            hideProgressDialog()
                            t.data?.takeIf {
                                it.isNotEmpty()
                            }?.let {

                                SavedData.getInstance().shareGoodsId?.takeIf {
                                    it.isNotBlank()
                                }?.let {
                                    this@GoodsShareActivity.mPresenter?.shareGoodsCount(it)
                                }

                                // Same files, sent to the WeChat timeline instead of a chat.
                                ShareFileUtils.shareBitmapToWeiXinTimeLine(this@GoodsShareActivity, *it.toTypedArray())
                            } ?: this@GoodsShareActivity.toast("操作失败")
                        }
                    })
            }


        }
    }

    /**
     * Saves the checked images to the pictures folder through the same download pipeline, with no
     * share-count report and no share intent.
     */
    private fun shareBySave() {

        CommonUtil.askPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            false,
            "",
            "",
            "保存图片需要写入存储空间权限,您确定为应用授权吗？"
        ) {

            showProgressDialog("图片保存中,请稍候")
            mPresenter?.let { presenter ->
                val observable = downloadBitmap()
                val currentTimeMillis = System.currentTimeMillis()
                observable.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .doOnNext {
                        // wait until at least 1500 ms have passed since the start
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .doOnError {
                        val elapsed = System.currentTimeMillis() - currentTimeMillis
                        if (elapsed < 1500L) Thread.sleep(1500L - elapsed)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { presenter.addSubscription(it) }
                    .onErrorReturn {
                        it.printStackTrace()
                        (BaseResult::class.java.newInstance() as BaseResult<List<File>>).apply {
                            if (!NetworkUtil.isNetworkAvailable(NetworkContextWrapper.context)) {
                                code = BaseResult.NETWORK_ERROR_CODE
                                msg = "网络异常，请检查网络设置`"
                            } else {
                                if (it is HttpException) {
                                    when (it.code()) {
                                        401, 408, 500, 403, 404 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        502, 503, 504 -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                        else -> {
                                            code = BaseResult.SERVER_ERROR_CODE
                                            msg = "服务器开小差啦~"
                                        }
                                    }
                                } else {
                                    if (it is JsonParseException
                                        || it is JSONException
                                        || it is ParseException
                                        || it is MalformedJsonException
                                    ) {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "数据解析失败~"
                                    } else if (it is ConnectException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接失败~"
                                    } else if (it is SSLHandshakeException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "证书验证失败~"
                                    } else if (it is ConnectTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else if (it is SocketTimeoutException) {
                                        code = BaseResult.SERVER_ERROR_CODE
                                        msg = "连接超时~"
                                    } else {
                                        code = BaseResult.LOCAL_ERROR_CODE
                                        msg = "未知错误~"
                                    }
                                }
                            }
                        }
                    }.subscribe(object : BaseObserver<BaseResult<List<File>>, List<File>>() {
                        override fun onNext(t: BaseResult<List<File>>) {
                            super.onNext(t)
                            hideProgressDialog()
                            // Null data or an empty list, produced when nothing was checked,
                            // counts as failure here.
                            if (t.data.isNullOrEmpty()) {
                                this@GoodsShareActivity.toast("操作失败")
                            } else {
                                hideProgressDialog()
                                // Reached only with at least one copied file; the toast says the
                                // save succeeded.
                                this@GoodsShareActivity.toast("保存成功")
                            }
                        }
                    })
            }

        }

    }

}
