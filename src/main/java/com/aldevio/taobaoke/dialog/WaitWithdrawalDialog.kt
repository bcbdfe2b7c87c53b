/*
 * Shows a centered popup with a short message and a close button, growing in from nothing on show
 * and shrinking out on dismiss. Because the before-show callback copies message into the view,
 * changing the public message property before a show changes the text that appears. Both animators
 * run scale X, scale Y and alpha together on the display view.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick

import kotlinx.android.synthetic.main.dialog_wait_withdrawal.view.*

import razerdp.basepopup.BasePopupWindow

/**
 * @Description: 等待提现弹窗
 */
class WaitWithdrawalDialog(
    context: Context,
    var message: String = "结算中,请稍后提现"
) : BasePopupWindow(context, WRAP_CONTENT, WRAP_CONTENT) {
    /**
     * This must run before the next init block so that the content view is in place when
     * onBeforeShow reads message from it.
     */
    init { setContentView(onCreateContentView()) }

    init {
        setPopupGravity(Gravity.CENTER)

        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, isAnchor: Boolean): Boolean {
                // The text is read on each show rather than at construction, so a value assigned
                // to message after the dialog is built still appears.
                contentView.message.text = message
                return true
            }
        })
    }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_wait_withdrawal).apply {
            close.singleClick { dismiss() }
        }
    }

    override fun onCreateShowAnimator(): Animator {
        // The set's 300 ms duration applies to all three child animators, and play().with() starts
        // them together, so the view scales up from 0 and fades in all at once.
        return AnimatorSet().also {
            it.duration = 300
            it.play(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_X, 0f, 1f)
            ).with(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_Y, 0f, 1f)
            ).with(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.ALPHA, 0f, 1f)
            )
        }
    }

    /**
     * This is the show animation run in reverse, taking scale and alpha from 1 down to 0 over the
     * same 300 ms.
     */
    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().also {
            it.duration = 300
            it.play(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_X, 1f, 0f)
            ).with(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.SCALE_Y, 1f, 0f)
            ).with(
                ObjectAnimator.ofFloat(getDisplayAnimateView(), View.ALPHA, 1f, 0f)
            )
        }
    }
}
