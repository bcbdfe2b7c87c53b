/*
 * Presents a full-width popup from which the user picks a payment method and hands the choice to
 * the caller. The shared companion field orderType shapes the whole dialog: it sets whether
 * outside taps and back presses close it, whether the balance option is offered, and whether it
 * slides in sideways or from below. Because orderType is read both at construction and at show
 * time, callers must set it before creating and showing the dialog. The payment list is rebuilt
 * each time the popup is about to show, and a row tap goes through callBackBlock before reaching
 * chosenBlock.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ModeOfPaymentAdapter
import com.aldevio.taobaoke.entity.ModeOfPaymentItem
import com.aldevio.taobaoke.ext.drawableClick
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.util.CommonUtil
import kotlinx.android.synthetic.main.dialog_choose_mode_of_payment.view.*
import razerdp.basepopup.BasePopupWindow

class ChooseModeOfPaymentDialog(
    private val context: Context, private val totalAmount: Float = 0f,
    private val cancelBuyInviteCodeBlock: () -> Unit = {}, private val chosenBlock: (ModeOfPaymentItem) -> Unit
) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    // This runs before the icon array below is set, which works because the array is only read
    // later in onBeforeShow.
    init { setContentView(onCreateContentView()) }
    private val modeImageResOfPaymentArray = intArrayOf(
        R.mipmap.ic_pay_order_by_wechat,
        R.mipmap.ic_pay_order_by_alipay,
        R.mipmap.ic_pay_order_by_balance
    )


    init {
        // Only the self-operation order can be closed by tapping outside or pressing back; other
        // order types must be closed through the title drawable.
        setOutSideDismiss(orderType == selfOperationOrder)
        setBackPressEnable(orderType == selfOperationOrder)
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, showByAnchor: Boolean): Boolean {
                val list = ArrayList<ModeOfPaymentItem>()
                val modeOfPaymentArray = arrayOf(ModeOfPaymentType.WeChat, ModeOfPaymentType.AliPay).toMutableList()
                when (orderType) {
                    selfOperationOrder -> {
                        modeOfPaymentArray.add(ModeOfPaymentType.Balance)
                    }
                }
                // Icons are matched by position, so the mode order must follow the icon array. For
                // example, a non-self order builds two items (WeChat at 0, AliPay at 1), and the
                // balance icon goes unused.
                modeOfPaymentArray.forEachIndexed { i, modeOfPaymentType ->
                    list.add(ModeOfPaymentItem(modeImageResOfPaymentArray[i], modeOfPaymentType))
                }
                val adapter = ModeOfPaymentAdapter(::callBackBlock, totalAmount)
                contentView.recyclerView.adapter = adapter
                adapter.refresh(list)
                return true
            }
        })

    }

    fun onCreateContentView(): View {
        val popupView = createPopupById(R.layout.dialog_choose_mode_of_payment)
        // Tapping the title drawable dismisses the popup and then tells the caller the purchase
        // was cancelled.
        popupView.title.drawableClick {
            dismiss()
            cancelBuyInviteCodeBlock.invoke()
            //          默认会对返回事件处理 这里返回此事件 代表事件已被拦截 返回false"事件会继续被处理"
            true
        }
        return popupView
    }

    // A null entity is ignored. If WeChat is chosen while it is not installed, a toast is shown
    // and the dialog stays open. Otherwise the popup closes before chosenBlock receives the item.
    fun callBackBlock(entity: ModeOfPaymentItem?) {
        if (entity.isNull()) return
        if (entity?.type is ModeOfPaymentType.WeChat) {
            val support = CommonUtil.hasInstalledWeChat()
            if (!support) {
                toast("检测到未安装微信,请您安装后再试！")
                return
            }
        }
        dismiss()
        chosenBlock.invoke(entity!!)
    }

    override fun onCreateShowAnimator(): Animator {
        // Self-operation orders slide in from the right edge over 300 ms; the rest rise from the
        // bottom by the popup's height.
        return if (orderType == selfOperationOrder)
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_X, width * 1.0f, 0f)
                .setDuration(300)
        else ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height.toFloat() * 1.0f, 0f)
            .setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return if (orderType == selfOperationOrder)
            ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_X, 0f, width * 1.0f)
                .setDuration(300)
        else ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0f, height.toFloat() * 1.0f)
            .setDuration(300)
    }

    // Each object passes its own name and value; the defaults are the same as WeChat's.
    sealed class ModeOfPaymentType(val name: String = "微信", val value: String = "2") {
        object WeChat : ModeOfPaymentType("微信", "2")
        object AliPay : ModeOfPaymentType("支付宝", "1")
        object Balance : ModeOfPaymentType("余额", "3")
    }

    companion object {
        const val selfOperationOrder = 1
        const val topUpBalance = 2
        const val buyInviteCode = 2
        /**
         * Mutable and shared by every instance, so the last value set applies to the next dialog
         * built.
         */
        var orderType = selfOperationOrder
    }
}
