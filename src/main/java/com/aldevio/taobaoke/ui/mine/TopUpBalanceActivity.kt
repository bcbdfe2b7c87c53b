/*
 * Runs a balance top-up: the confirm button checks the typed amount and sends it with the chosen
 * payment mode to the presenter, which answers through onTopUpBalanceOrderAndPay. A successful
 * answer starts the WeChat or AliPay SDK through PaymentUtil, and the payment result comes back as
 * a local broadcast. The receiver acts only when Constants.locationOfPay holds "top_up_balance",
 * which the response handler sets before launching payment. On a successful payment the content
 * area switches to the success state built in initView. The receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog.ModeOfPaymentType
import com.aldevio.taobaoke.entity.PayCallbackEntity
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
import com.aldevio.taobaoke.loading.callback.SuccessOfPaymentAtTopUpBalanceCallback
import com.aldevio.taobaoke.presenter.mine.TopUpBalancePresenter
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.PaymentUtil
import com.aldevio.taobaoke.widget.InputMoneyFilter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLRelativeLayout
import com.noober.background.view.BLTextView

@ContentView(R.layout.activity_top_up_balance)
class TopUpBalanceActivity : MvpActivity<MineContract.ITopUpBalancePresenter>(),MineContract.ITopUpBalanceView{

    /**
     * Starts as WeChat, so a top-up can be sent without opening the mode dialog. It is sent as
     * pay_type and read again when the response arrives, so the branch taken there follows the
     * mode at that moment.
     */
    var modeOfPaymentType:ModeOfPaymentType = ModeOfPaymentType.WeChat
    /**
     * Lazy, so one filter instance serves the money field.
     */
    private val inputMoneyFilter by lazy { InputMoneyFilter() }
    private var localBroadcastManager:LocalBroadcastManager? = null
    var modeOfPaymentDialog: ChooseModeOfPaymentDialog? = null //选择支付方式

    override fun createPresenter(): MineContract.ITopUpBalancePresenter {
        return TopUpBalancePresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "充值")
            .setRightText("充值记录")
            .setStatusColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        findViewById<TextView>(R.id.rightText).singleClick {
            jumpActivity(TopUpBalanceRecordActivity::class.java)
        }
        findViewById<BLRelativeLayout>(R.id.modeOfPaymentContainer).singleClick {
            // orderType is shared through ChooseModeOfPaymentDialog's companion, so it is set
            // before each new dialog is built.
            ChooseModeOfPaymentDialog.orderType = 2
            // A new dialog is created on every tap. The callback stores the choice and shows its
            // name.
            modeOfPaymentDialog = ChooseModeOfPaymentDialog(this) { type ->
                modeOfPaymentType = type.type
                findViewById<TextView>(R.id.mode).text = type.type.name
            }
            modeOfPaymentDialog?.showPopupWindow()
        }

        findViewById<BLTextView>(R.id.confirmBtn).singleClick {
            // Blank or non-numeric text becomes 0f and is rejected below. For example, "abc" gives
            // null, then 0f, so the toast shows, while " 12.5 " gives 12.5f and is sent as "12.5".
            val money = findViewById<EditText>(R.id.money).text.toString().trim().toFloatOrNull() ?: 0f
            if (money <= 0){
                toast("请输入充值金额")
                return@singleClick
            }
            val params = HttpRequest()
            params["money"] = money.toString()
            params["pay_type"] = modeOfPaymentType.value
            // The progress dialog stays up until onTopUpBalanceOrderAndPay hides it.
            showProgressDialog("加载中")
            mPresenter?.topUpBalanceOrderAndPay(params)
        }

        // Registers every state that loadingService can show later, including the payment-success
        // state used by handleResultOfPayment. The loading state is the default.
        val builder = Loading.Builder()
            .addCallback(LoadingCallback::class.java)
            .addCallback(EmptyCallback::class.java)
            .addCallback(ServerErrorCallback::class.java)
            .addCallback(NetworkErrorCallback::class.java)
            .addCallback(LocalErrorCallback::class.java)
            .addCallback(FailureCallback::class.java)
            .addCallback(SuccessOfPaymentAtTopUpBalanceCallback::class.java)
            .setDefaultCallback(LoadingCallback::class.java)
        createAndConfigLoading(findViewById<ConstraintLayout>(R.id.contentView), builder) {
            showSuccess()
        }
        findViewById<EditText>(R.id.money).apply {
            // Replaces any filters already on the field with InputMoneyFilter alone.
            filters = arrayOf(inputMoneyFilter)
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Payment results arrive as local broadcasts with this action.
        val intentFilter = IntentFilter("com.aldevio.taobaoke.pay")
        localBroadcastManager?.registerReceiver(broadcastReceiver,intentFilter)
    }

    override fun onTopUpBalanceOrderAndPay(result: BaseResult<PayCallbackEntity>) {
        // Hidden first, so the dialog closes on both the success and the failure path.
        hideProgressDialog()
        if (result.isSuccess){
            result.data?.let {
                // Tags this payment so the broadcast receiver knows this screen started it. It
                // must be set before the SDK call.
                Constants.locationOfPay = "top_up_balance"
                when(modeOfPaymentType){
                    is ModeOfPaymentType.WeChat ->{
                        // Copies the server's signed fields into the map that
                        // PaymentUtil.paymentByWeChat takes.
                        val params:MutableMap<String,String> = mutableMapOf()
                        params["sign"] = it.sign
                        params["appId"] = it.appid
                        params["partnerId"] = it.partnerid
                        params["prepayId"] = it.prepayid
                        params["packageValue"] = it.packageValue
                        params["nonceStr"] = it.noncestr
                        params["timestamp"] = it.timestamp
                        PaymentUtil.paymentByWeChat(this,params)
                    }
                    is ModeOfPaymentType.AliPay ->{
                        if (Constants.locationOfPay == "top_up_balance"){

                        }
                        // AliPay needs only the signed order string.
                        PaymentUtil.paymentByAliPay(this, it.sign)
                    }
                    else -> {}
                }
            }
        } else {
            // A failed order shows the server message, and no payment starts.
            toast(result.msg)
        }
    }

    /**
     * Lazy, so registerReceiver and unregisterReceiver get the same instance.
     */
    private val broadcastReceiver by lazy {
        object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts are ignored unless the tag set in onTopUpBalanceOrderAndPay is
                // present.
                if (intent != null && "top_up_balance" == Constants.locationOfPay){
                    val success = intent.getBooleanExtra("success",false)
                    // Shown whether or not the payment succeeded. The extra may be absent.
                    val msg = intent.getStringExtra("msg")
                    toast(msg)
                    if (success){
                        modeOfPaymentDialog?.apply {
                            // The reference is cleared only when the dialog was still showing.
                            if (isShowing){
                                dismiss(false)
                                modeOfPaymentDialog = null
                            }
                        }

                       // Posts the view change to the main thread.
                       runOnUiThread {
                           handleResultOfPayment()
                       }
                    }
                }
            }

            fun handleResultOfPayment(){
                loadingService?.getCallback(SuccessOfPaymentAtTopUpBalanceCallback::class.java)?.apply {
                    showViewBlock = {
                        findViewById<BLTextView>(R.id.orderDetailBtn).singleClick {
                            jumpActivity(TopUpBalanceRecordActivity::class.java)
                        }
                        findViewById<BLTextView>(R.id.returnBtn).singleClick {
                            // Opens MainActivity with a slide-from-left animation. This activity
                            // is not finished.
                            startActivity(Intent(this@TopUpBalanceActivity,MainActivity::class.java))
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                        }
                    }
                }
                loadingService?.showCallback(SuccessOfPaymentAtTopUpBalanceCallback::class.java)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initView, so the receiver does not outlive the activity.
        localBroadcastManager?.unregisterReceiver(broadcastReceiver)
    }
}
