/*
 * Shows one order's details in a single RecyclerView by chaining four adapters (address, goods
 * group, info, fixed bottom buttons), all filled from the same OrderDetailEntity that the
 * presenter returns. initData asks the presenter for the order named by the parentOrderNo extra.
 * onGetOrderDetailData then fills the adapters and sets the title from the status, or switches the
 * loading service to an empty or error view. Child-view clicks are routed by view id and order
 * status either to presenter actions or to other screens. Successful cancel, confirm-receipt and
 * refund-withdraw results call srl.autoRefresh, whose listener runs initData again, so the page
 * shows the new status.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.OrderDetailFixBottomAdapter
import com.aldevio.taobaoke.adapter.OrderDetailGoodsGroupAdapter
import com.aldevio.taobaoke.adapter.OrderDetailInfoAdapter
import com.aldevio.taobaoke.adapter.OrderDetailShippingAddressAdapter
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.ServiceDialog
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.OrderDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

/**
 * 订单详情
 */
@ContentView(R.layout.activity_common_recyclerview)
class OrderDetailActivity : MvpActivity<LifeContract.IOrderDetailPresenter>(),
    LifeContract.IOrderDetailView {

    // Read lazily on first use in initData. If the extra is absent this is null, and it is passed
    // to the presenter unchanged.
    private val parentOrderNo by lazy { intent.getStringExtra("parentOrderNo") }

    private val addressAdapter: OrderDetailShippingAddressAdapter by lazy {
        OrderDetailShippingAddressAdapter()
    }

    private val goodsGroupAdapter: OrderDetailGoodsGroupAdapter by lazy {
        OrderDetailGoodsGroupAdapter(this)
    }

    private val infoAdapter: OrderDetailInfoAdapter by lazy {
        OrderDetailInfoAdapter()
    }

    private val fixBottomAdapter: OrderDetailFixBottomAdapter by lazy {
        OrderDetailFixBottomAdapter(this)
    }

    override fun createPresenter(): LifeContract.IOrderDetailPresenter {
        return OrderDetailPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "订单详情").setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }

        // Every error state reuses the order placeholder image except network errors. The empty
        // messages set here are filled later from result.msg in onGetOrderDetailData.
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有订单详情哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Only these two adapters forward child clicks. onItemChildClick casts their items to
        // OrderDetailEntity, so an adapter holding another type, such as the address adapter with
        // ShippingAddressEntity, must not be wired to it.
        infoAdapter.setOnItemChildClickListener(::onItemChildClick)
        fixBottomAdapter.setOnItemChildClickListener(::onItemChildClick)

        // Sections appear in list order: address at the top, then goods, order info, and the
        // bottom buttons last.
        recyclerView.attachAdapterForRecyclerView {
            listOf<BaseAdapter<*>>(
                addressAdapter,
                goodsGroupAdapter,
                infoAdapter,
                fixBottomAdapter
            )
        }

        // Pull-to-refresh reloads through initData, and the action callbacks below reuse this path
        // through autoRefresh.
        srl.setRefreshHeader(MaterialHeader(this))
        srl.setOnRefreshListener {
            initData()
        }
    }

    // An order with no goods entries ignores every button, including the copy button. Otherwise
    // the actions use only the first goods entry's orderId and goodsId, so for an order with
    // several goods the first item drives refund, delivery, progress and rebuy.
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val infoEntity = adapter.data[position] as OrderDetailEntity
        val goodsOrders = infoEntity.goodsOrder
        if (goodsOrders.isNullOrEmpty()) {
            return
        }
        val goods = goodsOrders[0]
        val orderId = goods.orderId

        when (view.id) {
            // Copies the parent order number, not the goods orderId that the other actions use.
            R.id.orderNoCopyBtn -> {
                CopyUtil.copyText(view, infoEntity.parentOrderNo, true)
            }
            R.id.grayBorderBtn -> {
                // grayBorderBtn changes meaning with status: 1 cancels the order, 2 or 4 applies for a
                // refund or after-sales, 3 shows delivery, 5 withdraws the refund request, and 6
                // or 7 shows refund progress.
                when (infoEntity.status) {
                    1 -> {
                        //取消订单
                        mPresenter?.cancelSelfOperationOrder(orderId)
                    }
                    2, 4 -> {
                        //申请退款/申请售后
                        if (infoEntity.modeOfPayment == 5) {
                            toast("中奖商品不支持退款")
                            return
                        }
                        val order = SelfOperationOrderEntity().apply {
                            this.orderId = orderId
                            modeOfPayment = infoEntity.modeOfPayment
                            goodsImage = goods.goodsImage
                            goodsName = goods.goodsName
                            quantity = goods.quantity
                            // Modes 1 to 3 copy the goods' totalAmount string. Any other mode, for
                            // example 4, passes totalCoin as text, so the refund screen receives a
                            // coin figure instead of a money amount.
                            totalAmount = if (modeOfPayment == 1 || modeOfPayment == 2 || modeOfPayment == 3) {
                                goods.totalAmount
                            } else {
                                goods.totalCoin.toString()
                            }
                        }
                        val intent = Intent(this, ApplyDrawbackActivity::class.java)
                        intent.putExtra("order", order)
                        startActivityWithAnimation(intent)
                    }
                    3 -> {
                        //查看物流
                        val intent = Intent(this, WatchDeliveryInfoActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivityWithAnimation(intent)
                    }
                    5 -> {
                        //撤销申请
                        mPresenter?.cancelDrawback(orderId)
                    }
                    6, 7 -> {
                        //查看进度
                        val intent = Intent(this, DrawbackProcessActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivityWithAnimation(intent)
                    }
                    else -> {}
                }
            }
            R.id.redGradientBtn -> {
                // redGradientBtn: status 3 confirms receipt and 4, 6 or 7 reopen the goods page to buy
                // again; status 1 and all other statuses do nothing.
                when (infoEntity.status) {
                    1 -> {
                    }
                    3 -> {
                        //确认收货
                        mPresenter?.confirmReceiveGoods(orderId)
                    }
                    4, 6, 7 -> {
                        //再次购买
                        val intent = Intent(this, ExchangeGoodsDetailActivity::class.java)
                        intent.putExtra("goodsId", goods.goodsId)
                        startActivityWithAnimation(intent)
                    }
                    else -> {}
                }
            }
            // Customer-service data is requested on every tap. The dialog opens only when the
            // reply reaches onGetCustomerServiceData.
            R.id.customerServiceBtn -> {
                //联系客服
                mPresenter?.getCustomerServiceData()
            }
            // Works alongside grayBorderBtn. For status 4 it shows delivery while the first button
            // applies for after-sales, and for status 5 it shows refund progress while the first
            // button withdraws the request.
            R.id.secondGrayBorderBtn -> {
                //查看发货信息或查看退款进度
                when (infoEntity.status) {
                    4 -> {
                        //查看发货信息
                        val intent = Intent(this, WatchDeliveryInfoActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivityWithAnimation(intent)
                    }
                    5 -> {
                        //查看退款进度
                        val intent = Intent(this, DrawbackProcessActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivityWithAnimation(intent)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    // Also the target of the refresh listener, so every reload requests the same parentOrderNo.
    override fun initData() {
        super.initData()
        mPresenter?.getOrderDetailData(parentOrderNo)
    }

    override fun onGetOrderDetailData(result: BaseResult<OrderDetailEntity>) {
        // The whole handler runs only while loadingService is non-null, and that includes
        // finishing the refresh header.
        loadingService?.also { loadingService ->
            srl?.also {
                // finishRefresh receives isSuccess, so the header ends as success or failure.
                // Refresh is re-enabled in either case.
                it.finishRefresh(result.isSuccess)
                it.setEnableRefresh(true)
            }
            when {
                // The content view is shown first. If data is null, nothing is filled and the
                // check below replaces the content with the empty view.
                result.code == BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()

                    val infoEntity = result.data
                    if (infoEntity != null) {
                        // The address section gets its own entity built from three order fields,
                        // with shippingAddress stored as addressPrefix.
                        val shippingAddressEntity = ShippingAddressEntity().apply {
                            this.addressPrefix = infoEntity.shippingAddress
                            this.name = infoEntity.receiverName
                            this.tel = infoEntity.receiverTel
                        }
                        addressAdapter.refresh(listOf(shippingAddressEntity))
                        goodsGroupAdapter.refresh(listOf(infoEntity))
                        //商品订单、订单信息、确认/撤销按钮 都是一个数据源
                        infoAdapter.refresh(listOf(infoEntity))
                        fixBottomAdapter.refresh(listOf(infoEntity))

                        //按订单状态设置标题
                        val status = when(infoEntity.status) {
                            // The title follows the status; for example, status 3 shows 卖家已发货. Any
                            // value outside 1 to 7, including 0, falls through to 交易关闭.
                            1 -> {
                                "等待买家付款"
                            }
                            2 -> {
                                "等待卖家发货"
                            }
                            3 -> {
                                "卖家已发货"
                            }
                            4 -> {
                                "交易成功"
                            }
                            5 -> {
                                "订单退款中"
                            }
                            6 -> {
                                "订单已退款"
                            }
                            7 -> {
                                "订单退款失败"
                            }
                            else -> {
                                "交易关闭"
                            }
                        }
                        // Replaces the 订单详情 title set in initView once an order has loaded.
                        centerTitle.text = status
                    }

                    if (result.data.isNull()) {
                        loadingService.showCallback(EmptyCallback::class.java)
                    }

                }
                // Each error code writes result.msg into its matching error view and shows it in
                // place of the list.
                result.code == BaseResult.FAILURE_CODE -> {//总的错误
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
                result.code == BaseResult.NETWORK_ERROR_CODE -> {//网络错误
                    loadingService.setNetworkErrorViewData(result.msg)
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                }
                result.code == BaseResult.SERVER_ERROR_CODE -> {//服务器错误
                    loadingService.setServeErrorViewData(result.msg)
                    loadingService.showCallback(ServerErrorCallback::class.java)
                }
                result.code == BaseResult.LOCAL_ERROR_CODE -> {//本地错误
                    loadingService.setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                }
                // Leaves whatever view is currently displayed unchanged.
                result.code == BaseResult.NEED_LOGIN_CODE -> {//需要重新登录
                    //do nothing

                }
                else -> {//总的错误
                    // Unknown codes are handled the same way as FAILURE_CODE.
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                }
            }

        }
    }

    // On success the page reloads through autoRefresh, so the status, title and buttons update. On
    // failure only a toast appears and the page stays as it was.
    override fun onConfirmReceiveGoods(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            srl.autoRefresh()
        } else {
            toast(result.msg)
        }
    }

    // Follows the same close-dialog, then refresh-or-toast flow as confirming receipt.
    override fun onCancelSelfOperationOrder(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            srl.autoRefresh()
        } else {
            toast(result.msg)
        }
    }

    // Follows the same flow, and a successful withdrawal reloads the order so its new status
    // drives the buttons.
    override fun onCancelDrawback(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            srl.autoRefresh()
        } else {
            toast(result.msg)
        }
    }

    override fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>) {
        if (result.isSuccess) {
            //联系客服
            val entity = result.data!!
            ServiceDialog(this, entity).showPopupWindow()
        } else {
            toast(result.msg)
        }
    }
}
