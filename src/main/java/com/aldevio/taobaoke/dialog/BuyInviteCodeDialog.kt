/*
 * Full-width popup that blocks outside taps and back presses and offers three actions. A clickable
 * span in the toLogin text opens the login screen. The buy button runs the caller's
 * buyInviteCodeBlock and then dismisses, and the close icon exits the whole app. Each action also
 * shows a toast naming it. Show and dismiss use 300 ms scale-and-fade animations.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.widget.TextSpan
import com.noober.background.view.BLTextView

import razerdp.basepopup.BasePopupWindow

class BuyInviteCodeDialog(
    context: Context,
    private val buyInviteCodeBlock: () -> Unit
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }


    init {
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }


    fun onCreateContentView(): View {

        val view = createPopupById(R.layout.dialog_buy_invite_code)

        view.findViewById<TextView>(R.id.toLogin).run {
            text = TextSpan("我已有邀请码，去登录界面界面填写")
                .first("去登录")
                .onClick(view.findViewById<TextView>(R.id.toLogin), true) {
                    view.toast("to LoginActivity")
                    // The login route leaves the popup open; only the buy button dismisses it.
                    MyApp.startLoginActivity(false)
                }
                .textColor(Color.parseColor("#fff4dcc4"))
        }

        view.findViewById<BLTextView>(R.id.buyNowBtn).singleClick {
            view.toast("buyNowBtn")
            // The callback runs before dismiss starts the closing animation.
            buyInviteCodeBlock()
            dismiss()
        }

        view.findViewById<ImageView>(R.id.closeBtn).singleClick {
            view.toast("exit app")
            // Closing quits the app rather than the popup, so with outside and back dismissal off
            // the choice cannot be skipped.
            MyApp.exit()
        }

        return view
    }


    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        }
    }


    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        }
    }

}
