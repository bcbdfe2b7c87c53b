/*
 * Shows a centred popup that tells the user how many coins they earned from clocking in. The coin
 * count is written into the layout just before each show. The double-coin button closes the popup
 * and then runs callbackBlock, while the close button only dismisses it. Opening scales and fades
 * the view in from nothing over 300 ms, and closing plays the same steps in reverse.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import kotlinx.android.synthetic.main.dialog_clock_in.view.*
import razerdp.basepopup.BasePopupWindow

class ClockInDialog(context: Context, private val coin: Int, private val callbackBlock: () -> Unit) :
    BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    init {
        popupGravity = Gravity.CENTER
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, showByAnchor: Boolean): Boolean {
                // The text is set in onBeforeShow rather than at build time, so it is filled in
                // each time the popup opens.
                contentView.coinPromptTxt.text = "恭喜获得${coin}枚金币"
                return true
            }
        })

    }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_clock_in)
        // The double-coin button calls dismiss(false) rather than plain dismiss(), and calls the
        // callback only after that. singleClick wraps both buttons.
        view.doubleCoinBtn.singleClick {
            dismiss(false)
            callbackBlock()
        }
        view.close.singleClick {
            dismiss()
        }
        return view
    }

    override fun onCreateShowAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300
        // Width, height and opacity all run together from 0 to 1 under the shared 300 ms duration.
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        return set
    }

    override fun onCreateDismissAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
            .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        return set
    }
}
