/*
 * Shows one college entry as a long zoomable image, with a pull-to-refresh that reloads it. Each
 * data load may first report a "course" task to the presenter, then has Glide fetch the entity's
 * content URL as a bitmap. The bitmap goes to a custom target that gives it to a
 * SubsamplingScaleImageView. A Glide listener turns the load outcome into a BaseResult for
 * showCallback, which ends the refresh and switches the loading-state layer over the image. The
 * entity comes from the intent extra "entity", and onDestroy clears the Glide target.
 */
package com.aldevio.taobaoke.ui.vip

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.UsualContract.INonNetWorkPresenter
import com.aldevio.taobaoke.contract.UsualContract.INonNetWorkView
import com.aldevio.taobaoke.entity.VipFragInnerEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.NonNetWorkPresenter
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.raltevex.network.entity.BaseResult
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.aldevio.taobaoke.application.MyApp

@ContentView(R.layout.activity_train)
class CollegeImageActivity : MvpActivity<INonNetWorkPresenter>(), INonNetWorkView {
    /**
     * Created once by lazy, so every refresh loads into the same target instance that onDestroy
     * later clears.
     */
    private val customTarget by lazy {
        object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val source = ImageSource.cachedBitmap(resource)
                // Scale so the image fills the screen width
                val scaleFactor = MyApp.screenWidth * 1f / resource.width
                // For example, a 1080 px wide screen and a 540 px wide bitmap give a scale of 2.0,
                // with centre point (0, 0) and orientation 0.
                val state = ImageViewState(scaleFactor, PointF(0f, 0f), 0)
                findViewById<SubsamplingScaleImageView>(R.id.image).setImage(source, state)
            }
        }
    }
    private val loadListener by lazy {
        object : RequestListener<Bitmap?> {
            /**
             * Returning false does not consume the event, so Glide still goes on to the target's
             * own failure handling after the error layer is shown.
             */
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap?>,
                isFirstResource: Boolean
            ): Boolean {
                val result = BaseResult<String>()
                result.code = BaseResult.FAILURE_CODE
                result.msg = "图片加载失败"
                showCallback(result)
                return false
            }

            /**
             * Also returns false, so Glide still delivers the bitmap to customTarget after the
             * layer is switched to success.
             */
            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap?>,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                val result = BaseResult<String>()
                result.code = BaseResult.SUCCESS_CODE
                result.msg = "图片加载成功"
                // data is set to a non-null value so showCallback's success branch does not go on
                // to show the empty view.
                result.data = result.msg
                showCallback(result)
                return false
            }
        }
    }
    /**
     * Read on first use; the cast throws if the extra is missing or of another type.
     */
    private val entity: VipFragInnerEntity by lazy {
        intent.getSerializableExtra("entity") as VipFragInnerEntity
    }

    override fun createPresenter(): INonNetWorkPresenter {
        return NonNetWorkPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the flag is already true while the base activity's
        // onCreate runs.
        lazyLoadData = true
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        config { it.darkFont = true }

        // Removes a fixed substring from the title; Color.parseColor throws
        // IllegalArgumentException if titleBarColor is not a colour string it accepts.
        TitleBar.getTitleBar(this, entity.title.replace("600生活", ""))
            .setStatusColor()
            .setTitleBackgroundColor(Color.parseColor(entity.titleBarColor))

        findViewById<ImageView>(R.id.leftImage)
            .singleClick { finishWithAnimation() }

        // Most messages are empty here because showCallback fills in the result's msg before it
        // shows a failure or error layer.
        configLoading(findViewById<SubsamplingScaleImageView>(R.id.image)) {
            setEmptyViewData(
                R.mipmap.ic_order_non_data,
                "未获取到学院信息哦~"
            )
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // A pull re-runs initData, so the task report and the image download both happen again.
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener { initData() }
    }

    override fun initData() {
        super.initData()
        // Because task must equal "course" here, the request key is "course" with the value true.
        if (SavedData.instance.task == "course") {
            val request = HttpRequest()
            request.put(SavedData.instance.task.toString(), true)
            mPresenter?.doTask(request)
        }
        downloadImage(entity.content)
    }

    /**
     * Does nothing if loadingService is null, and in that case the refresh indicator is not
     * finished either.
     */
    private fun showCallback(result: BaseResult<*>) {
        loadingService?.apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // The refresh is finished and re-enabled for every code, including NEED_LOGIN_CODE,
            // before the state layer is chosen.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // A success whose data is null still switches to the empty layer after
                    // showSuccess.
                    if (result.data.isNull()) {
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
                BaseResult.NEED_LOGIN_CODE -> {
                    // Nothing is shown when a login is needed
                }
                else -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }

            }
        }
    }

    private fun downloadImage(imageUrl: String) {
        Glide.with(applicationContext)
            .asBitmap()
            .load(imageUrl)
            .listener(loadListener)
            .into(customTarget)
    }

    override fun onDestroy() {
        // The request was started with the application context, so it is cleared here instead of
        // ending with the activity.
        Glide.with(applicationContext).clear(customTarget)
        super.onDestroy()
    }

    override fun onDoTask(result: BaseResult<Any>) {
        // Runs the interface's default onDoTask before the success toast.
        super<INonNetWorkView>.onDoTask(result)
        if (result.isSuccess) {
            toast("完成一次学院学习，您的金币增加了")
        }
    }
}
