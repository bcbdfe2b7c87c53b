/*
 * Drives the order confirmation screen for one goods item, which is bought with coins (mode 1),
 * paid in money (mode 2) or claimed free as a prize (any other mode). Loading the user's shipping
 * addresses fills three stacked adapters: the delivery row, the goods group and a bottom bar
 * holding the total. Submitting creates an order through the presenter and keeps the returned
 * order number, then asks for a pay password or payment method and calls pay. A second submit
 * reuses the kept order instead of creating another. WeChat and AliPay results come back through a
 * local broadcast, while coin, balance and prize results go straight to the success view, which
 * may also report a completed order task.
 */
package com.aldevio.taobaoke.ui.life

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ConfirmOrderDeliveryInfoAdapter
import com.aldevio.taobaoke.adapter.ConfirmOrderFixBottomAdapter
import com.aldevio.taobaoke.adapter.ConfirmOrderGoodsGroupAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.dialog.PaymentDetailDialog
import com.aldevio.taobaoke.dialog.PwdOfPayInputDialog
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.ModeOfPaymentItem
import com.aldevio.taobaoke.entity.OrderCallbackEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.PayCallbackEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.Constants
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.loading.callback.SuccessOfPaymentCallback
import com.aldevio.taobaoke.presenter.life.ConfirmOrderPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.mine.ModifyTelActivity1
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.PaymentUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

import java.math.BigDecimal

/**
 * View side of the confirm-order contract. The presenter answers through onGetShippingAddress,
 * onOrder, onPay and onDoTask. The shared state in addressEntity, modeOfPaymentEntity and
 * orderCallbackEntity decides which request the next submit sends.
 */
@ContentView(R.layout.activity_common_recyclerview)
class ConfirmOrderActivity :MvpActivity<LifeContract.IConfirmOrderPresenter>(), LifeContract.IConfirmOrderView {
    private val deliveryInfoAdapter by lazy { ConfirmOrderDeliveryInfoAdapter(this)}
    /**
     * Built lazily with exchangeMode, so the mode read from the intent on first access fixes how
     * the goods rows render. The remarks sent with each order are read from this adapter at submit
     * time.
     */
    private val goodsGroupAdapter by lazy {
        ConfirmOrderGoodsGroupAdapter(this,exchangeMode)
    }
    /**
     * Its first data item is the total price string set in onGetShippingAddress, which the mode 2
     * submit reads back as data[0].
     */
    private val fixBottomAdapter by lazy {
        ConfirmOrderFixBottomAdapter(exchangeMode)
    }
    /**
     * Requires a serializable "goods" extra; the cast fails on first use if the extra is absent or
     * of another type.
     */
    private val goodsEntity by lazy {
        intent.getSerializableExtra("goods") as ExchangeGoodsEntity
    }
    /**
     * 1 means coins, 2 means money and anything else means a free prize claim; defaults to 1 when
     * the extra is missing.
     */
    private val exchangeMode by lazy { intent.getIntExtra("mode",1) }
    /**
     * Null until a real address is loaded or chosen; while it is null, submitting only shows a
     * toast.
     */
    private var addressEntity :ShippingAddressEntity?= null
    private var messageDialog: MessageDialog? =null
    /**
     * Payment method picked in the payment detail dialog; only mode 2 sets it, and the mode 2 pay
     * calls dereference it.
     */
    private var modeOfPaymentEntity: ModeOfPaymentItem? =null
    /**
     * Result of the order call; once non-null, a later submit skips order creation and pays this
     * parent order.
     */
    private var orderCallbackEntity :OrderCallbackEntity?=null
    /**
     * Kept so a successful balance or broadcast payment can dismiss the dialog and drop the
     * reference.
     */
    internal var payDetailDialog: PaymentDetailDialog? =null
    private var localBroadcastManager: LocalBroadcastManager?=null
    companion object {
        /**
         * Request code 16, used for both choosing and creating an address so both screens return
         * to the same branch.
         */
        const val request_address_code =0x0010
        /**
         * Request code 256 for setting a pay password, after which the password dialog opens for
         * the kept order.
         */
        const val request_set_pwd_code = 0x0100
    }

    override fun createPresenter(): LifeContract.IConfirmOrderPresenter {
        return ConfirmOrderPresenter(this)
    }

    /**
     * Sets up the title bar, loading states, click handlers, adapter stack, pull-to-refresh and
     * the payment broadcast receiver; data loading happens in initData.
     */
    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "确认订单").setStatusColor()
        leftImage.singleClick { finishWithAnimation() }
        // Registers every state the loading service may show, including the payment success view
        // used by handleResultOfPayment; the loading view stays up until a result arrives.
        val builder = Loading.Builder()
            .addCallback(LoadingCallback::class.java)
            .addCallback(EmptyCallback::class.java)
            .addCallback(ServerErrorCallback::class.java)
            .addCallback(NetworkErrorCallback::class.java)
            .addCallback(LocalErrorCallback::class.java)
            .addCallback(FailureCallback::class.java)
            .addCallback(SuccessOfPaymentCallback::class.java)
            .setDefaultCallback(LoadingCallback::class.java)

        // Wraps the recycler view in the loading service that onGetShippingAddress and
        // handleResultOfPayment switch between states.
        createAndConfigLoading(recyclerView,builder){
            setEmptyViewData(R.mipmap.ic_order_non_data,"暂无商品信息~")
        }
        // Both branches use request_address_code, so onActivityResult handles a chosen address and
        // a newly created one the same way.
        deliveryInfoAdapter.setOnItemChildClickListener { adapter, view, _ ->
            (adapter as ConfirmOrderDeliveryInfoAdapter).run {
                when(view.id){
                    R.id.addressContainer->{
                        val intent = Intent(this@ConfirmOrderActivity, ShippingAddressActivity::class.java)
                        intent.putExtra("type",ShippingAddressActivity.OperateType.Choose.value)
                        startActivityForResultWithAnimation(intent, request_address_code)
                    }
                    R.id.nonAddress-> startActivityForResultWithAnimation(
                        Intent(this@ConfirmOrderActivity, EditShippingAddressActivity::class.java),
                        request_address_code
                    )
                }
            }
        }
        // Submit handler. The request depends on exchangeMode and on whether an order already
        // exists, so a retry after a failed or cancelled payment pays the same order.
        fixBottomAdapter.setOnItemChildClickListener { adapter, _, _ ->
            (adapter as ConfirmOrderFixBottomAdapter).run {
                //提交订单
                if (addressEntity.isNull()) {
                    // addressEntity is null both before loading and while only the placeholder row
                    // is shown.
                    this@ConfirmOrderActivity.toast("请选择收货地址")
                    return@run
                }
                when(exchangeMode){
                    1->{//金币兑换
                        if(null != orderCallbackEntity){//已经创建订单
                            // Coin payment needs the pay password; the dialog's callback receives
                            // the entered text as it.
                            PwdOfPayInputDialog(this@ConfirmOrderActivity){
                                val httpRequest =
                                    HttpRequest().apply {
                                        put("parent_order", orderCallbackEntity!!.parentOrderNo)
                                        put("pay_type", "4")
                                        put("pay_pass", it)
                                    }
                                // The progress dialog is hidden again in onPay, whatever the
                                // result.
                                showProgressDialog("加载中")
                                mPresenter?.pay(httpRequest)
                            }.showPopupWindow()
                            return@run
                        }
                        // First submit in coin mode creates the order from spec, quantity, address
                        // and remark; onOrder then opens the password dialog.
                        val httpRequest =
                            HttpRequest().apply {
                                put("sid", goodsEntity.specId)
                                put("number", goodsEntity.quantity)
                                put("area_id", addressEntity!!.id)
                                put("remarks",goodsGroupAdapter.remarks)
                            }
                        showProgressDialog("创建订单")
                        mPresenter?.order(httpRequest)
                    }
                    2->{//人民币支付
                        // An order exists, so it is paid again with the method chosen before it
                        // was created.
                        if(null != orderCallbackEntity){
                            if(modeOfPaymentEntity?.type is ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance){//使用用户余额支付
                                balanceOrderCallback()
                                return@run
                            }
                            // WeChat and AliPay are paid without a password; onPay hands the
                            // returned data to the matching payment call.
                            val httpRequest =
                            HttpRequest().apply {
                                put("parent_order", orderCallbackEntity!!.parentOrderNo)
                                put("pay_type", modeOfPaymentEntity!!.type.value)
                            }
                            showProgressDialog("加载中")
                            mPresenter?.pay(httpRequest)
                            return@run
                        }
                        // The total text set by onGetShippingAddress, shown in the payment detail
                        // dialog.
                        val totalPrice = data[0] as String
                        // The order is created only after a payment method is picked, so onOrder
                        // can rely on modeOfPaymentEntity being set in mode 2.
                        payDetailDialog = PaymentDetailDialog(this@ConfirmOrderActivity,totalPrice){
                            modeOfPaymentEntity = it
                            val httpRequest =
                            HttpRequest().apply {
                                put("sid", goodsEntity.specId)
                                put("number", goodsEntity.quantity)
                                put("area_id", addressEntity!!.id)
                                put("remarks",goodsGroupAdapter.remarks)
                            }
                            showProgressDialog("创建订单")
                            mPresenter?.order(httpRequest)
                        }
                        payDetailDialog?.showPopupWindow()
                    }
                    else ->{//中奖商品免费领取
                        // Prize claim sends the spec id under the turntable key; onOrder shows the
                        // success view directly when the mode is 3.
                        val httpRequest =
                            HttpRequest().apply {
                                put("turntable", goodsEntity.specId)
                                put("number", goodsEntity.quantity)
                                put("area_id", addressEntity!!.id)
                                put("remarks",goodsGroupAdapter.remarks)
                            }
                        showProgressDialog("领取中")
                        mPresenter?.order(httpRequest)

                    }
                }

            }
        }
        // Stacks the adapters top to bottom: delivery info, goods, bottom bar.
        recyclerView.attachAdapterForRecyclerView{
            listOf(deliveryInfoAdapter,goodsGroupAdapter,fixBottomAdapter)
        }
        // Pull-to-refresh reloads addresses; onGetShippingAddress finishes the refresh and enables
        // it again.
        srl.apply {
            setRefreshHeader(MaterialHeader(this@ConfirmOrderActivity))
            setOnRefreshListener {
                initData()
            }
        }
        // Registered here and unregistered in onDestroy; the receiver reads success and msg extras
        // from each payment broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager?.registerReceiver(broadcastReceiver,IntentFilter("com.aldevio.taobaoke.pay"))
    }

    /**
     * Requests the first page of up to 100 addresses; the result fills all three adapters.
     */
    override fun initData() {
        super.initData()
        val httpRequest =
            HttpRequest().apply {
                put("page","1")
                put("limit","100")
            }
        mPresenter?.getShippingAddress(httpRequest)
    }
    /**
     * Any result other than RESULT_OK is ignored, so a cancelled address or password screen
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode != Activity.RESULT_OK){
            return
        }
        when(requestCode){
            request_address_code->{
                // An address passed back is used directly; otherwise the list is fetched again and
                // its first entry becomes the delivery address.
                if(data?.getSerializableExtra("addressEntity") is ShippingAddressEntity){
                    val addressData = data.getSerializableExtra("addressEntity")
                    addressEntity = addressData as ShippingAddressEntity
                    deliveryInfoAdapter.refresh(listOf(addressData))
                }else{
                    val httpRequest =
                        HttpRequest().apply {
                            put("page","1")
                            put("limit","100")
                        }
                    mPresenter?.getShippingAddress(httpRequest)
                }
            }
            // Returning from the password screen means a balance payment is pending, so the
            // password dialog opens at once for the kept order and chosen method.
            request_set_pwd_code->{
                PwdOfPayInputDialog(this){
                    val httpRequest =
                        HttpRequest().apply {
                            put("parent_order", orderCallbackEntity!!.parentOrderNo)
                            put("pay_type", modeOfPaymentEntity!!.type.value)
                            put("pay_pass", it)
                        }
                    showProgressDialog("加载中")
                    mPresenter?.pay(httpRequest)
                }.showPopupWindow()
            }
        }
    }
    /**
     * Lazy anonymous receiver held in a private property, so its type keeps handleResultOfPayment
     * callable from onOrder and onPay.
     */
    private val broadcastReceiver by lazy {
        object :BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                if (null != intent) {
                    // Acts only when onPay has marked this screen as the payment origin before
                    // starting WeChat or AliPay; the msg toast shows on success and failure alike.
                    if ("confirm_order" == Constants.locationOfPay) {
                        val isSuccess = intent.getBooleanExtra("success", false)
                        val msg = intent.getStringExtra("msg")
                        toast(msg)
                        if (isSuccess) {
                            if(null != payDetailDialog){
                                if(payDetailDialog?.isShowing == true){
                                    payDetailDialog?.dismiss(false)
                                    payDetailDialog = null
                                }
                            }
                            // Runs the switch to the success view on the UI thread.
                            runOnUiThread {
                                handleResultOfPayment()
                            }

                        }
                    }
                }
            }
            /**
             * Shows the success view. showViewBlock must be set before showCallback so the block
             * can fill in the status text and buttons when the view appears.
             */
            fun handleResultOfPayment() {
                loadingService?.getCallback(SuccessOfPaymentCallback::class.java)?.showViewBlock = {
                    when(exchangeMode){
                        1->{
                            // Status text follows the mode: exchanged, paid or claimed.
                            findViewById<TextView>(R.id.modeOfPayment).text = "兑换成功"
                        }
                        2->{
                            findViewById<TextView>(R.id.modeOfPayment).text = "支付成功"
                        }
                        else->{
                            findViewById<TextView>(R.id.modeOfPayment).text = "领取成功"
                        }
                    }
                    findViewById<BLTextView>(R.id.orderDetailBtn).singleClick {
                        val intent = Intent(this@ConfirmOrderActivity, OrderDetailActivity::class.java)
                        intent.putExtra("parentOrderNo",orderCallbackEntity!!.parentOrderNo)
                        startActivityWithAnimation(intent)
                    }
                    findViewById<BLTextView>(R.id.returnBtn).singleClick {
                        startActivity(Intent(this@ConfirmOrderActivity,MainActivity::class.java))
                        overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right)
                    }
                }
                loadingService?.showCallback(SuccessOfPaymentCallback::class.java)
                if(SavedData.getInstance().task == "order"){//完成一次自营订单任务
                    mPresenter?.doTask(HttpRequest().apply { put("order",true) })
                }
            }
        }
    }
    /**
     * Finishes the refresh with the result's success flag, then maps the result code to a loading
     * state; a login-required code leaves the view unchanged.
     */
    override fun onGetShippingAddress(result: BaseResult<PageWrapperEntity<ShippingAddressEntity>>) {
        loadingService?.run {
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            when(result.code){
                BaseResult.SUCCESS_CODE ->{
                    showSuccess()
                    result.data?.run {
                        //取第一个地址，没有地址时用 id 为 -1 的空实体刷新收货信息
                        if (data.isNullOrEmpty()) {
                            // With no saved address, a placeholder with id "-1" fills the delivery
                            // row. addressEntity is cleared, so submitting still asks for an
                            // address.
                            addressEntity = null
                            deliveryInfoAdapter.refresh(listOf(ShippingAddressEntity().apply { id = "-1" }))
                        } else {
                            // Only the first address becomes the default delivery address.
                            addressEntity = data!![0]
                            deliveryInfoAdapter.refresh(listOf(addressEntity!!))
                        }
                        // The goods adapter takes a list of groups, here one group holding the
                        // single item.
                        goodsGroupAdapter.refresh(listOf(listOf(goodsEntity)))
                        // Bottom bar total: mode 1 shows coin × quantity, e.g. 50 coins × 2 gives
                        // "100"; mode 2 shows an exact BigDecimal product after the yuan sign;
                        // other modes show a free-prize label.
                        val totalPrice = when(exchangeMode){
                            1->{
                                (goodsEntity.coin * goodsEntity.quantity).toString()
                            }
                            2->{
                                "¥" + BigDecimal(goodsEntity.currentPrice).multiply(BigDecimal(goodsEntity.quantity))
                            }
                            else->{
                                "中奖商品免费"
                            }
                        }
                        fixBottomAdapter.refresh(listOf(totalPrice))
                    }
                    // Checked after the block above: with no data at all, the empty view replaces
                    // the success view.
                    if(result.data.isNull()){
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error code puts its message on the matching view before showing it.
                BaseResult.FAILURE_CODE->{
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE->{
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE->{
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE->{
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE->{
                    return@run
                }
                else->{
                    // Codes not listed fall back to the failure view.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }

    }

    /**
     * Stores result.data before checking success, then continues by mode: mode 3 shows success,
     * mode 1 asks for the pay password and mode 2 pays with the method picked before ordering.
     */
    override fun onOrder(result: BaseResult<OrderCallbackEntity>) {
        hideProgressDialog()
        orderCallbackEntity = result.data
        if (result.isSuccess) {
            if(exchangeMode == 3){
                broadcastReceiver.handleResultOfPayment()
                return
            }
            if (null != result.data) {
                if(exchangeMode == 1){
                    PwdOfPayInputDialog(this@ConfirmOrderActivity){
                        val httpRequest =
                            HttpRequest().apply {
                                put("parent_order", orderCallbackEntity!!.parentOrderNo)
                                put("pay_type", "4")
                                put("pay_pass", it)
                            }
                        showProgressDialog("加载中")
                        mPresenter?.pay(httpRequest)
                    }.showPopupWindow()
                }else{//人民币支付
                    if(modeOfPaymentEntity!!.type is ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance){//若创建订单的时候选择用户余额支付的话 则把订单号 类型 支付密码发送
                        balanceOrderCallback()
                        return
                    }
                    // WeChat or AliPay is paid at once without a password.
                    val httpRequest =
                        HttpRequest().apply {
                            put("parent_order", orderCallbackEntity!!.parentOrderNo)
                            put("pay_type", modeOfPaymentEntity!!.type.value)
                        }
                    showProgressDialog("加载中")
                    mPresenter?.pay(httpRequest)
                }
            }
        } else {
            // The user stays on the screen; whatever orderCallbackEntity now holds decides what
            // the next submit sends.
            toast(result.msg)
        }
    }

    /**
     * Balance payment needs a pay password. With one set, the dialog sends order number, method
     * and password. Without one, the user is sent to set it, and onActivityResult resumes with
     * request_set_pwd_code.
     */
    private fun balanceOrderCallback() {
        if(SavedData.getInstance().hasPwdOfPayment){
            PwdOfPayInputDialog(this@ConfirmOrderActivity){
                val httpRequest =
                    HttpRequest().apply {
                        put("parent_order", orderCallbackEntity!!.parentOrderNo)
                        put("pay_type", modeOfPaymentEntity!!.type.value)
                        put("pay_pass", it)
                    }
                showProgressDialog("加载中")
                mPresenter?.pay(httpRequest)
            }.showPopupWindow()
        }else{
            messageDialog = MessageDialog(this)
            messageDialog?.setTitle("温馨提示")
                ?.setMessage("您未设置支付密码，无法使用余额支付。")
                ?.setConfirmButton("去设置"){
                    val intent = Intent(this, ModifyTelActivity1::class.java)
                    intent.putExtra("type", "password")
                    startActivityForResultWithAnimation(intent, request_set_pwd_code)
                }?.show()
        }
    }

    /**
     * Coin payments finish here at once; money payments branch on the method chosen before
     * ordering.
     */
    override fun onPay(result: BaseResult<PayCallbackEntity>) {
        hideProgressDialog()
        if (result.isSuccess) {
            if(exchangeMode == 1){
                broadcastReceiver.handleResultOfPayment()
                return
            }
            when(modeOfPaymentEntity!!.type){
                is ChooseModeOfPaymentDialog.ModeOfPaymentType.WeChat ->{
                    // Returns quietly, leaving the screen as it is, when the response has no data.
                    val weChatOrderCallbackEntity = result.data ?: return
                    // Marks this screen as the payment origin so the broadcast receiver handles
                    // the result that follows.
                    Constants.locationOfPay = "confirm_order"
                    // Copies the WeChat sign fields into an ordered map for
                    // PaymentUtil.paymentByWeChat.
                    val map = linkedMapOf<String, String>().apply {
                        put("sign",weChatOrderCallbackEntity.sign)
                        put("appId", weChatOrderCallbackEntity.appid)
                        put("partnerId", weChatOrderCallbackEntity.partnerid)
                        put("prepayId", weChatOrderCallbackEntity.prepayid)
                        put("packageValue", weChatOrderCallbackEntity.packageValue)
                        put("nonceStr", weChatOrderCallbackEntity.noncestr)
                        put("timestamp", weChatOrderCallbackEntity.timestamp)
                    }
                    PaymentUtil.paymentByWeChat(this,map)
                }
                is ChooseModeOfPaymentDialog.ModeOfPaymentType.AliPay->{
                    val aliPayOrderCallbackEntity = result.data ?: return
                    Constants.locationOfPay = "confirm_order"
                    // AliPay needs only the sign string from the response.
                    PaymentUtil.paymentByAliPay(this,aliPayOrderCallbackEntity.sign)
                }
                is ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance->{
                    // A balance payment is complete once the server answers, so success is shown
                    // without waiting for a broadcast.
                    toast("支付成功")
                    payDetailDialog?.run {
                        if (isShowing) {
                            dismiss(false)
                            payDetailDialog = null
                        }
                    }
                    broadcastReceiver.handleResultOfPayment()
                }
            }

        } else {
            toast(result.msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        localBroadcastManager?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Answer to the order task report sent from handleResultOfPayment; a failure shows nothing.
     */
    override fun onDoTask(result: BaseResult<Any>) {
        if (result.isSuccess) {
            toast("完成一次自营订单，您的金币增加了")
        }
    }
}
