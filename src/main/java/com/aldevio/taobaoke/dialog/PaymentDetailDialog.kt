/*
 * Shows a bottom sheet with the amount to pay. It lets the user pick a payment method in a second
 * dialog and then confirm that choice. The chooser reports its pick through callBackBlock, which
 * stores it in modeOfPaymentEntity and restyles the method row. Confirm passes the stored item to
 * block, and only once a method has been chosen.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.ModeOfPaymentItem
import com.aldevio.taobaoke.ext.drawableClick
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * totalAmount is display text and may start with ¥. It is shown as-is and is only parsed when
 * opening the chooser.
 */
class PaymentDetailDialog
(context: Context, private val totalAmount: String = "", private val block: (ModeOfPaymentItem) -> Unit) : BasePopupWindow(context, -1, -2) {
    init { setContentView(onCreateContentView()) }

    init {
        // The amount label is refreshed from totalAmount on every show.
        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, hasShowAnimate: Boolean): Boolean {
                contentView.findViewById<TextView>(R.id.amountOfPay).text = totalAmount.toString()
                return true
            }
        })
    }

    // Stays null until the chooser calls callBackBlock. Confirm checks this field before invoking
    // block.
    private var modeOfPaymentEntity: ModeOfPaymentItem? = null

    fun onCreateContentView(): View {
        val contentView: View = createPopupById(R.layout.dialog_payment_detail)

        val title: ResizeDrawableTextView = contentView.findViewById(R.id.title)
        // Tapping the title's drawable closes the sheet. Returning true reports the tap as
        // handled.
        title.drawableClick {
            dismiss()
            return@drawableClick true
        }

        val paymentByMoney: ResizeDrawableTextView = contentView.findViewById(R.id.paymentByMoney)
        paymentByMoney.singleClick {
            // orderType is set on ChooseModeOfPaymentDialog before the instance is created.
            ChooseModeOfPaymentDialog.orderType = 1
            // The amount is parsed after stripping ¥. For example, "¥12.50" becomes 12.5f, while
            // "" or any text that is not a number becomes 0f.
            ChooseModeOfPaymentDialog(contentView.context, totalAmount.replace("¥", "").toFloatOrNull()
                    ?: 0.00f, chosenBlock = {
                callBackBlock(it)
            }).showPopupWindow()
        }

        val confirmBtn: BLTextView = contentView.findViewById(R.id.confirmBtn)
        // Confirm does not dismiss the sheet. It only forwards the chosen item to block.
        confirmBtn.singleClick {
            // With no method chosen yet, a toast appears ("请选择支付方式") and block is not called.
            if (modeOfPaymentEntity.isNull()) {
                contentView.toast("请选择支付方式")
                return@singleClick
            }
            block.invoke(modeOfPaymentEntity!!)
        }

        return contentView
    }


    // Stores the chosen item and updates the paymentByMoney row. The row gets dark text, the
    // chosen type's name and bold via the paint's fake-bold flag. Every lookup here resolves the
    // same view id.
    internal fun callBackBlock(entity: ModeOfPaymentItem) {
        modeOfPaymentEntity = entity

        var paymentByMoney: ResizeDrawableTextView = contentView.findViewById(R.id.paymentByMoney)
        paymentByMoney.setTextColor(Color.parseColor("#333333"))

        paymentByMoney = contentView.findViewById(R.id.paymentByMoney)
        paymentByMoney.text = entity.type.name

        paymentByMoney = contentView.findViewById(R.id.paymentByMoney)
        paymentByMoney.paint.apply {
            isFakeBoldText = true
        }
    }

    // The sheet slides up from one popup-height below its resting place, and the dismiss animator
    // reverses that path.
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
                displayAnimateView,
                View.TRANSLATION_Y,
                1.0f * height,
                0.0f
        ).setDuration(300L)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
                displayAnimateView,
                View.TRANSLATION_Y,
                0.0f,
                1.0f * height
        ).setDuration(300L)
    }

}
