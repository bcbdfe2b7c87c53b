/*
 * Collects a refund reason for one order, shows that order's summary, and submits the refund
 * through the presenter. initView binds the views and covers the content with a loading layer,
 * which is lifted after 400 ms. The confirm button checks the reason, shows a progress dialog and
 * calls applyDrawback. The presenter answers in onApplyDrawback. On success it wires the success
 * view's buttons first and only then shows that view.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.ApplyDrawbackSuccessCallback
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.ApplyDrawbackPresenter
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TitleBar
import com.bumptech.glide.Glide
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView

@ContentView(R.layout.apply_drawback_reason)
class ApplyDrawbackReasonActivity : MvpActivity<MineContract.IApplyDrawbackReasonPresenter>(), MineContract.IApplyDrawbackReasonView {
    /**
     * Read lazily from the launching intent and sent as refund_type. It falls back to 0 when the
     * extra is absent.
     */
    private val type by lazy {   intent.getIntExtra("type", 0) }
    /**
     * The cast runs on first access in initView and throws if the "order" extra is missing or is
     * not a SelfOperationOrderEntity.
     */
    private val order: SelfOperationOrderEntity  by lazy { intent.getSerializableExtra("order") as SelfOperationOrderEntity }
    /**
     * The presenter receives this view and reports back through onApplyDrawback.
     */
    override fun createPresenter(): MineContract.IApplyDrawbackReasonPresenter = ApplyDrawbackPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "退款原因").setStatusColor(Color.TRANSPARENT)
        singleClick(findViewById<ImageView>(R.id.leftImage)) {
            finishWithAnimation()
        }

        singleClick(findViewById<BLTextView>(R.id.confirmBtn)) {
            // The text is trimmed before both checks, so padding does not count: "  abc  " becomes
            // "abc", which is 3 characters and is rejected.
            val reason = findViewById<EditText>(R.id.content).text.toString().trim()
            // The blank case is tested first, so empty input gets the fill-in prompt rather than
            // the length prompt. "abcd" (4) fails the length check, while "abcde" (5) is
            // submitted.
            when {
                reason.isBlank() -> toast(this, "请填写退款原因")
                reason.length < 5 -> toast(this,"退款原因不少于5个字符")
                else -> {
                    // The dialog opened here is closed by onApplyDrawback on both success and
                    // failure.
                    showProgressDialog("退款申请提交中")
                    val request = HttpRequest()
                    // Only this single order is sent, under the indexed key oid[0].
                    request["oid[0]"] = order.orderId
                    request["refund_type"] = type
                    request["refund_result"] = reason
                    mPresenter?.applyDrawback(request)
                }
            }

        }
        // ApplyDrawbackSuccessCallback must be registered here, or the later getCallback and
        // showCallback lookups for it have nothing to find. LoadingCallback is the default, so the
        // content starts hidden behind it.
        val builder = Loading.Builder()
                .addCallback(LoadingCallback::class.java)
                .addCallback(EmptyCallback::class.java)
                .addCallback(ServerErrorCallback::class.java)
                .addCallback(NetworkErrorCallback::class.java)
                .addCallback(LocalErrorCallback::class.java)
                .addCallback(FailureCallback::class.java)
                .addCallback(ApplyDrawbackSuccessCallback::class.java)
                .setDefaultCallback(LoadingCallback::class.java)
        // The block passed here brings the content back by calling showSuccess.
        createAndConfigLoading(this.findViewById<ConstraintLayout>(R.id.contentView), builder) {
            showSuccess()
        }
        // The summary is filled in while the loading layer still covers it.
        Glide.with(this).load(order.goodsImage).into(findViewById<ImageView>(R.id.goodsImage))
        findViewById<TextView>(R.id.goodsName).text = order.goodsName
        findViewById<TextView>(R.id.goodsSpec).text = order.specDesc
        findViewById<TextView>(R.id.goodsQuantity).text = "X${order.quantity}"

        // Payment mode 4 shows the coin total instead of the money amount
        if (order.modeOfPayment == 4) {
            (findViewById<ResizeDrawableTextView>(R.id.totalCoin)).visibility  = View.VISIBLE
            // INVISIBLE keeps the hidden field's space, so the layout does not shift between the
            // two payment branches.
            findViewById<TextView>(R.id.totalAmount).visibility  = View.INVISIBLE
            findViewById<ResizeDrawableTextView>(R.id.totalCoin).text  = "${order.totalCoin}"
        } else {
            (findViewById<ResizeDrawableTextView>(R.id.totalCoin)).visibility  = View.INVISIBLE
            findViewById<TextView>(R.id.totalAmount).visibility  = View.VISIBLE
            findViewById<TextView>(R.id.totalAmount).text  = "¥${StringFormatUtil.formatNumber(order.totalAmount)}"
        }
        // Keeps the loading view up for 400 ms after binding, then reveals the form.
        findViewById<ConstraintLayout>(R.id.contentView).postDelayed({ loadingService?.showSuccess() }, 400)
    }

    override fun onApplyDrawback(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess) {
            // The block is assigned before showCallback below, so both buttons are already bound
            // when the success view appears.
            loadingService?.getCallback(ApplyDrawbackSuccessCallback::class.java)?.showViewBlock = {
                singleClick(this.findViewById<BLTextView>(R.id.orderDetailBtn)) {
                    // The top activity is used as the context, and parentOrderNo identifies which
                    // order the detail screen opens.
                    val intent = Intent(ActivityUtils.getTopActivity(), OrderDetailActivity::class.java)
                    intent.putExtra("parentOrderNo", order.parentOrderNo)
                    startActivityWithAnimation(intent)
                }

                singleClick(this.findViewById<BLTextView>(R.id.returnBtn)) {
                    // Returns to MainActivity with a left-to-right slide, the reverse of a forward
                    // transition.
                    this@ApplyDrawbackReasonActivity.startActivity(Intent(this.context, MainActivity::class.java))
                    this@ApplyDrawbackReasonActivity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                }
            }
            loadingService?.showCallback(ApplyDrawbackSuccessCallback::class.java)
        } else {
            // On failure the form stays as it is and the server's message is shown, so the user
            // can edit the reason and resubmit.
            toast(this, result.msg)
         }
    }
}
