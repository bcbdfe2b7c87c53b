/*
 * Shows a login prompt that cannot be closed by tapping outside or pressing back, so the user must
 * pick one of its two buttons. The close button exits the app. The login button stores an action
 * in dismissBlock and dismisses the popup, and the dismiss animator's end listener then runs that
 * action to open the login screen. The companion flag dialogShowing is shared by all instances: it
 * is set when a dialog is constructed and cleared when dismiss is called.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.ext.singleClick

import kotlinx.android.synthetic.main.dialog_login_tip.view.*

import razerdp.basepopup.BasePopupWindow

class LoginTipDialog(
    context: Context,
) : BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    companion object {
        /**
         * This flag turns true at construction, not at show, and turns false as soon as dismiss
         * starts, not when the animation ends.
         */
        var dialogShowing = false
    }

    // Runs once the dismiss animation has finished
    private var dismissBlock: () -> Unit = {}

    init {
        dialogShowing = true
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }

    /**
     * The click handlers assign dismissBlock only when clicked. An assignment made during creation
     * would be overwritten by the property initializer, which runs after the first init block.
     */
    fun onCreateContentView(): View =
        createPopupById(R.layout.dialog_login_tip).apply {
            close.singleClick(false) {
                MyApp.exit()
            }
            toLogin.singleClick(false) {
                // The action is set before dismiss() so that the dismiss animator's end listener
                // finds it.
                dismissBlock = {
                    MyApp.startLoginActivity()
                }
                dismiss()
            }
        }

    override fun dismiss(animateDismiss: Boolean) {
        super.dismiss(animateDismiss)
        dialogShowing = false
    }

    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300L
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        }
    }

    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300L
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // This runs the default no-op unless the login button set an action first.
                override fun onAnimationEnd(animation: Animator) {
                    dismissBlock.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }

}
