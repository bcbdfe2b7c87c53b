/*
 * Shows a tutorial image on a pull-to-refresh screen. The presenter fetches the image URL and
 * reports it to onGetTrainImageUrl, which either starts a Glide bitmap download or passes the
 * result to showCallback. The Glide listener turns the download outcome into a synthetic
 * BaseResult for showCallback, which ends the refresh and picks the loading state view. The custom
 * target puts the bitmap on the zoomable image view, scaled to the screen width. Pulling to
 * refresh repeats the whole path, and onDestroy clears the shared target.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.presenter.mine.TrainPresenter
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

/**
 * 新手教程
 */
@ContentView(R.layout.activity_train)
class TrainActivity : MvpActivity<MineContract.ITrainPresenter>(), MineContract.ITrainView {

    override fun createPresenter(): MineContract.ITrainPresenter = TrainPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        //延迟加载数据
        lazyLoadData = true
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        //状态栏深色字体
        config {
            darkFont = true
        }

        //设置标题
        TitleBar.getTitleBar(this, "新手教程")
            .setStatusColor()
            .setTitleBackgroundColor(Color.parseColor("#FFFFD895"))

        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // The loading states are bound to the image view itself; the empty messages given here for
        // failure and error states are overwritten later with result.msg in showCallback.
        findViewById<SubsamplingScaleImageView>(R.id.image).apply {
            //设置加载状态视图
            //将设置好的目标(即 View)传入
            configLoading(this) {
                setEmptyViewData(R.mipmap.ic_order_non_data, "未获取到新手教程信息哦~")
                setFailureViewData(R.mipmap.ic_order_non_data, "")
                setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
                setServeErrorViewData(R.mipmap.ic_order_non_data, "")
                setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
            }
        }

        //刷新监听
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            // Re-runs the presenter request; the refresh indicator stays active until showCallback
            // calls finishRefresh.
            initData()
        }
    }

    override fun initData() {
        super.initData()

        //获取教程图片地址
        mPresenter?.getTrainImageUrl()
    }

    override fun onGetTrainImageUrl(result: BaseResult<String>) {
        // A successful result with a URL does not end the refresh here; that happens only once the
        // Glide listener reports the download outcome.
        if (result.isSuccess() && !result.data.isNull()) {
            downloadImage(result.data!!)
        } else {
            showCallback(result)
        }
    }

    /**
     * Every update, including ending the refresh, runs only when loadingService is non-null.
     */
    private fun showCallback(result: BaseResult<String>) {
        loadingService?.apply {
            //结束刷新
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess())
            //启用下拉刷新
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            //展示结果
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    //空视图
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

                }
                else -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * 当 Glide 图片加载完成后, 我们要重写设置到 SSIV 上
     */
    private val customTarget by lazy {
        // The lazy delegate creates one target instance, so onDestroy clears the same target that
        // downloadImage loads into.
        object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // 设置原图
                val source = ImageSource.cachedBitmap(resource)

                // 需要显示的屏幕中心
                val state = ImageViewState(
                    // 保证图片宽度占满屏幕
                    (MyApp.screenWidth * 1.0f / resource.width),
                    PointF(0f, 0f),
                    SubsamplingScaleImageView.ORIENTATION_0
                )

                // 配置到 SSIV 上去.
                findViewById<SubsamplingScaleImageView>(R.id.image).setImage(source, state)
            }
        }
    }

    private fun downloadImage(imageUrl: String) {
        // Using applicationContext means the request is not tied to this Activity's lifecycle,
        // which is why onDestroy clears the target by hand.
        Glide.with(applicationContext)
            .asBitmap()
            .load(imageUrl)
            .listener(loadListener)
            .into(customTarget)
    }

    private val loadListener by lazy {
        object : RequestListener<Bitmap> {
            /**
             * Converts the Glide failure into a FAILURE_CODE result so the failure view shows this
             * message. Returning false lets Glide go on to notify the target as usual.
             */
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                showCallback(BaseResult<String>().apply {
                    code = BaseResult.FAILURE_CODE
                    msg = "图片加载失败"
                })
                return false
            }

            /**
             * The data is set to a non-null value so showCallback shows the content instead of the
             * empty view. Returning false lets the target's onResourceReady still run and set the
             * image.
             */
            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                showCallback(BaseResult<String>().apply {
                    code = BaseResult.SUCCESS_CODE
                    data = "图片加载成功"
                    msg = "图片加载成功"
                })
                return false
            }
        }
    }

    /**
     * 当 Activity destroy 时,
     * 我们要清理 Glide 及其 target
     */
    override fun onDestroy() {
        // Stops any pending load into the shared target before the Activity is torn down.
        Glide.with(applicationContext)
            .clear(customTarget)
        super.onDestroy()
    }
}
