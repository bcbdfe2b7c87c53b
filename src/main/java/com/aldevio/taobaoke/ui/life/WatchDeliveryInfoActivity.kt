/*
 * Shows the delivery tracking for one order in a single RecyclerView. initView sets up the title
 * bar, back button, loading-state views, row spacing, copy-on-click and pull-to-refresh, and
 * stacks two adapters in the list. initData asks the presenter for the order's delivery data, and
 * the presenter replies through onGetDeliveryInfoData. That callback ends the refresh and picks a
 * loading state from the result code. On success the entity fills the goods adapter as a one-item
 * list, and its process list, with an address row put first, fills the container adapter.
 */
package com.aldevio.taobaoke.ui.life

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.WatchDeliveryInfoGoodsAdapter
import com.aldevio.taobaoke.adapter.WatchDeliveryInfoProcessContainerAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.DeliveryInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.WatchDeliveryInfoPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * @duration 查看物流信息
 */
@ContentView(R.layout.activity_common_recyclerview)
class WatchDeliveryInfoActivity : MvpActivity<LifeContract.IWatchDeliveryInfoPresenter>(),LifeContract.IWatchDeliveryInfoView {

    /**
     * Read lazily on first use, which is the first initData call. It is null if the intent has no
     * "orderId" extra, and it is passed on as is.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") }
    private val infoAdapter by lazy { WatchDeliveryInfoGoodsAdapter() }
    private val containerAdapter by lazy { WatchDeliveryInfoProcessContainerAdapter(this) }

    override fun createPresenter(): LifeContract.IWatchDeliveryInfoPresenter {
        return WatchDeliveryInfoPresenter(this)
    }

    override fun initView() {

        //沉浸状态栏
        config {
            it.darkFont = true
        }
        //状态栏
        TitleBar.getTitleBar(this,"查看物流信息").apply {
            setStatusColor(0)
        }
        //返回
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // Sets the image and text shown for each loading state. The failure and error texts stay
        // blank here because the result handler fills them from result.msg before showing those
        // states.
        findViewById<RecyclerView>(R.id.recyclerView) configLoading  {
            setEmptyViewData(R.mipmap.ic_order_non_data,"暂时没有物流哦~")
            setFailureViewData(R.mipmap.ic_order_non_data,"")
            setLocalErrorViewData(R.mipmap.ic_order_non_data,"")
            setServeErrorViewData(R.mipmap.ic_order_non_data,"")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error,"")
        }
        //分割线
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder().apply {
            setFirstRowMarginTop(DimenUtils.dip2px(this@WatchDeliveryInfoActivity,13f))
            setVGap(DimenUtils.dip2px(this@WatchDeliveryInfoActivity,13f))
            setLastRowMarginBottom(DimenUtils.dip2px(this@WatchDeliveryInfoActivity,13f))
        }.build())
        //复制
        infoAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position]
            // The cast holds because the goods adapter is only ever given a one-item list of
            // DeliveryInfoEntity.
            val infoEntity = item as DeliveryInfoEntity
            CopyUtil.copyText(view,infoEntity.deliveryNo,true)
        }
        //组装adapter
        findViewById<RecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView{

            // The order of this list sets the screen order: the goods block comes first and the
            // delivery-process block comes below it.
            listOf(infoAdapter,containerAdapter)
        }

        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            // Pull-to-refresh reruns the whole request, so the result handler below must cope with
            // being called many times.
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // The safe call skips the request when there is no presenter.
        mPresenter?.getDeliveryInfoData(orderId)
    }

    override fun onGetDeliveryInfoData(result: BaseResult<DeliveryInfoEntity>) {

        // The refresh is finished with the success flag and pull-to-refresh is switched on before
        // the code is checked. This way every result code, including ones no branch handles, stops
        // the spinner.
        loadingService?.apply {

            //刷新完成
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            //开启下拉刷新
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when(result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // Success is shown first. If data is null, the empty state further down
                    // replaces it.
                    showSuccess()

                    result.data?.apply {

                        // The entity is wrapped in a one-element list because the goods adapter
                        // shows it as a single row.
                        infoAdapter refresh listOf(this)

                        //收货地址
                        mutableListOf("[收货地址]$shippingAddress","").let {

                            //添加数据
                            this.process.add(0,it)
                            //刷新
                            containerAdapter refresh this.process
                        }
                    }

                    //无数据
                    if (result.data.isNull()) {

                        // Reached only when the code is SUCCESS_CODE but the body is null, so the
                        // apply block above was skipped.
                        showCallback(EmptyCallback::class.java)
                    }
                }

                // Each error branch puts the server's message into that state's view before
                // showing it.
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
                    // Any code not listed above is treated as a failure and handled the same way
                    // as FAILURE_CODE.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
