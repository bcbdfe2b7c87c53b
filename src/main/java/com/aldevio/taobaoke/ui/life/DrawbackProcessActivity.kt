/*
 * Shows the refund progress of one order, whose id comes from the launching intent. initData asks
 * the presenter for the progress, and onGetDrawbackProcessList spreads the returned entity over
 * four adapters stacked in one RecyclerView: goods, process steps, refusal reasons and a bottom
 * detail section. The result code decides which loading state is shown. Pull-to-refresh repeats
 * the same request. Child clicks in the bottom section open either the order detail screen or the
 * delivery-info form.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.DrawbackProcessBottomAdapter
import com.aldevio.taobaoke.adapter.DrawbackProcessContainerAdapter
import com.aldevio.taobaoke.adapter.DrawbackProcessGoodsGroupAdapter
import com.aldevio.taobaoke.adapter.DrawbackProcessRefuseReasonAdapter
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.DrawbackProcessEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.DrawbackProcessPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable

@ContentView(R.layout.activity_common_recyclerview)
class DrawbackProcessActivity : MvpActivity<MineContract.IDrawbackProcessPresenter>(), MineContract.IDrawbackProcessView {

    /**
     * A missing "orderId" extra becomes an empty string, which is still passed unchanged to the
     * presenter.
     */
    private val orderId: String by lazy {
        intent.getStringExtra("orderId") ?: ""
    }

    private val goodsGroupAdapter: DrawbackProcessGoodsGroupAdapter by lazy {
        DrawbackProcessGoodsGroupAdapter(this)
    }

    private val processContainerAdapter: DrawbackProcessContainerAdapter by lazy {
        DrawbackProcessContainerAdapter(this)
    }

    private val refuseReasonAdapter: DrawbackProcessRefuseReasonAdapter by lazy {
        DrawbackProcessRefuseReasonAdapter(this)
    }

    private val orderDetailAdapter: DrawbackProcessBottomAdapter by lazy {
        DrawbackProcessBottomAdapter(this)
    }

    override fun createPresenter(): MineContract.IDrawbackProcessPresenter {
        return DrawbackProcessPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "退款进度").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick { finishWithAnimation() }
        // The loading states switched in onGetDrawbackProcessList wrap the RecyclerView registered
        // here, so loadingService depends on this call.
        configLoading(findViewById(R.id.recyclerView)) {
        }
        // Only the bottom adapter gets a child-click listener, which is why onItemChildClick can
        // cast its items to DrawbackProcessEntity.
        orderDetailAdapter.setOnItemChildClickListener { adapter: BaseAdapter<*>, view: View, position: Int ->
            onItemChildClick(adapter, view, position)
        }
        // The order of this list sets the vertical order of the sections on screen.
        findViewById<RecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            return@attachAdapterForRecyclerView listOf(
                    goodsGroupAdapter,
                    processContainerAdapter,
                    refuseReasonAdapter,
                    orderDetailAdapter
            )
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setRefreshHeader(MaterialHeader(this))
        // Refreshing calls initData, so a reload follows the same presenter path and callback as
        // the first load.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val item = adapter.data[position] as DrawbackProcessEntity
        when (view.id) {
            R.id.orderDetailBtn -> {
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("parentOrderNo", item.parentOrderNo)
                startActivityWithAnimation(intent)
            }
            R.id.commitDeliveryInfoBtn -> {
                val intent = Intent(this, CommitDrawbackDeliveryInfoActivity::class.java)
                // The entity is passed whole through the intent, so it must be Serializable, or
                // this cast throws ClassCastException.
                intent.putExtra("drawbackEntity", item as Serializable)
                startActivityWithAnimation(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The safe call sends no request while there is no presenter.
        mPresenter?.getDrawbackProcessList(orderId)
    }

    override fun onGetDrawbackProcessList(result: BaseResult<DrawbackProcessEntity>) {
        // When there is no loading service, the whole result is ignored, including ending the
        // refresh spinner.
        loadingService?.let {
            // The spinner is ended before the branch on the code, so every known or unknown code
            // stops it, with success as the flag.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    result.data?.let { bean ->
                        val exchangeGoodsEntity = ExchangeGoodsEntity()
                        exchangeGoodsEntity.goodsId = bean.goodsId
                        exchangeGoodsEntity.goodsImage = bean.goodsImage
                        exchangeGoodsEntity.goodsName = bean.goodsName
                        exchangeGoodsEntity.coin = bean.totalCoin
                        exchangeGoodsEntity.currentPrice = bean.totalAmount
                        // A payment mode of 4 maps to exchange mode 1, and any other value maps to
                        // 2. For example, mode 3 gives 2.
                        goodsGroupAdapter.exchangeMode = if (bean.modeOfPayment == 4) 1 else 2
                        // The goods adapter takes groups of items, so the single goods entity is
                        // wrapped as one group holding one item.
                        goodsGroupAdapter.refresh(listOf(listOf(exchangeGoodsEntity)))
                        processContainerAdapter.refresh(bean.process)
                        // This response carries no refusal reasons, so that section is always
                        // emptied on success.
                        refuseReasonAdapter.refresh(emptyList())
                        // The same entity becomes the only row of the bottom section, which is
                        // what onItemChildClick reads back.
                        orderDetailAdapter.refresh(listOf(bean))
                    }
                    // A success code with null data replaces the success state shown above with
                    // the empty state.
                    if (result.data.isNull()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                // Here the spinner has already stopped, but the loading state stays as it was.
                BaseResult.NEED_LOGIN_CODE -> {
                    // 需要登录时此处不做处理
                }
                else -> {
                    // 不能识别的code码
                    it.setFailureViewData(result.msg)
                    // Any unrecognised code is shown the same way as a failure, using the server's
                    // message.
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
