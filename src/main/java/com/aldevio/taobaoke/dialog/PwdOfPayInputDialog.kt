/*
 * A full-width popup that collects a payment password from a split input field and passes it to
 * block. Confirm reads the field's current text; when that text is blank it shows a toast and
 * stays open, otherwise it calls block with the text and then dismisses. The close button
 * dismisses without calling block. The popup slides up from its own height on show and back down
 * on dismiss, over 300 ms each way.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.al.open.OnInputListener
import com.al.open.SplitEditTextView
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * 输入支付密码
 */
class PwdOfPayInputDialog(context: Context ,val block: (String) -> Unit) : BasePopupWindow(context, -1, -2) {
    /**
     * Inflates the layout before the property initialisers below run; the click lambdas read
     * inputTxt only when clicked.
     */
    init { setContentView(onCreateContentView()) }

    //输入的支付密码
    var inputTxt = ""

    fun onCreateContentView(): View =
        createPopupById(R.layout.dialog_input_pwd_of_pay).apply {

            val passwordView = findViewById<SplitEditTextView>(R.id.password)

            //确认
            findViewById<BLTextView>(R.id.confirmBtn).singleClick {
                // A null text becomes "", so the blank check below also catches an empty field.
                inputTxt = passwordView.text?.toString() ?: ""
                if (inputTxt.isBlank()) {
                    this.toast("请输入支付密码")
                    return@singleClick
                }

                // Called before dismiss(), so block runs while the popup is still showing.
                block(inputTxt)
                dismiss()
            }

            //关闭
            findViewById<ImageView>(R.id.closeBtn).singleClick { dismiss() }

            // Whatever this stores is overwritten by the field's text when confirm is pressed, so
            // block always receives the text read in the confirm handler.
            findViewById<SplitEditTextView>(R.id.password).setOnInputListener(object : OnInputListener{
                override fun onInputFinished(content: String?) {
                    // inputTxt is updated when the split field reports that input is
                    // finished, and again from the field's current text on confirm.
                    inputTxt = content!!
                }
            })
        }


    /**
     * 动画效果
     */
    override fun onCreateShowAnimator(): Animator =
        ObjectAnimator
            .ofFloat(displayAnimateView,  View.TRANSLATION_Y, height * 1f, 0f)
            .setDuration(300)

    /**
     * Reverses the show animation, moving the view down by its height so it leaves downward.
     */
    override fun onCreateDismissAnimator(): Animator =
        ObjectAnimator
            .ofFloat(displayAnimateView,  View.TRANSLATION_Y, 0f, height * 1f)
            .setDuration(300)

}
