/*
 * Shows a full-width popup with three share actions plus Cancel, and runs the chosen action only
 * after the popup has slid away. Each action click stores the caller's callback in dismissBlock
 * and calls dismiss(). The end listener on the dismiss animator then runs whatever dismissBlock
 * holds, so the share or save code starts only once the exit animation has finished.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import razerdp.basepopup.BasePopupWindow

class ShareDialog(
    context: Context,
    private val shareToWeiXinFriend: () -> Unit,
    private val shareToWeiXinTimeLine: () -> Unit,
    private val saveShare: () -> Unit
) : BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    /**
     * Callback run when the dismiss animation ends; it starts as a no-op, so Cancel before any
     * action is chosen runs nothing.
     */
    private var dismissBlock: () -> Unit = {}

    /**
     * Inflates dialog_share and wires the buttons through singleClick; the three share buttons
     * only record a callback and dismiss.
     */
    fun onCreateContentView(): View {
        val v = createPopupById(R.layout.dialog_share)
        v.findViewById<TextView>(R.id.shareWeChatFriend).singleClick(::shareByWeiFriend)
        v.findViewById<TextView>(R.id.shareWeChatTimeLine).singleClick(::shareByWeiTimeLine)
        v.findViewById<TextView>(R.id.shareSave).singleClick(::shareBySave)
        v.findViewById<TextView>(R.id.btnCancel).singleClick { dismiss() }
        return v
    }

    private fun shareByWeiFriend() {
        dismissBlock = shareToWeiXinFriend
        dismiss()
    }

    private fun shareByWeiTimeLine() {
        dismissBlock = shareToWeiXinTimeLine
        dismiss()
    }

    private fun shareBySave(){
        dismissBlock = saveShare
        dismiss()
    }

    /**
     * Slides the content up from one popup height below its resting place to 0 over 300 ms.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            height * 1.0f,
            0f
        ).setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView,
            View.TRANSLATION_Y,
            0.0f,
            height * 1.0f
        ).setDuration(300)
            .apply {
                addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(p0: Animator) {
                        }

                        // The stored callback runs here, not in the click handler, so it fires
                        // after the slide-down has completed.
                        override fun onAnimationEnd(p0: Animator) {
                            dismissBlock()
                        }

                        override fun onAnimationCancel(p0: Animator) {
                        }

                        override fun onAnimationStart(p0: Animator) {
                        }

                    }
                )
            }
    }
}
