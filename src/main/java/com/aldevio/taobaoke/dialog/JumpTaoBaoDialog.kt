/*
 * Shows a small popup that displays either a styled savings amount or a plain hint, then closes
 * itself and hands control back through block. The content view is set in the first init block,
 * before the before-show callback is registered, so the callback can write into its text view. The
 * show animator scales and fades the view in, and two seconds after it ends the popup dismisses
 * itself. The dismiss animator runs the reverse animation, and block is invoked only when that
 * dismiss animation ends.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.TextSpan

import kotlinx.android.synthetic.main.dialog_jump_tao_bao.view.*

import razerdp.basepopup.BasePopupWindow

class JumpTaoBaoDialog(
    context: Context,
    private val earnings: String?,
    private val otherHintText: String,
    private val block: () -> Unit,
) : BasePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    init {
        // Runs on every show, so the text always reflects the earnings and hint passed to the
        // constructor. For example, a null or blank earnings with an empty otherHintText falls
        // through to the fixed message in the inner else branch.
        setOnBeforeShowCallback { contentView, _, _ ->
            if (earnings.isNullOrBlank()) {
                if (otherHintText.isNotBlank()) {
                    contentView.earnings.text = otherHintText
                } else {
                    contentView.earnings.text = "未获取到收益，请以实际为准"
                }
            } else {
                // Sizes are converted from sp to pixels and truncated by toInt for the span calls
                // below.
                val mainSize = DimenUtils.sp2px(context, 13f).toInt()
                val priceSize = DimenUtils.sp2px(context, 9f).toInt()
                val textColor = Color.parseColor("#B60000")
                // For earnings "12.5" the full text is the prefix, "¥ " and "12.5". The earnings
                // substring is picked out three times and followed by size, textColor and bold
                // calls.
                contentView.earnings.text = TextSpan(
                    "一共可以节省  ¥ $earnings"
                ).first("一共可以节省  ")
                        .verticalCenter(mainSize)
                        .first(earnings.toString())
                        .size(18)
                        .first(earnings.toString())
                        .textColor(textColor)
                        .first(earnings.toString())
                        .bold()
                        .first("¥ ")
                        .verticalCenter(priceSize, textColor)
            }
            // Returning true lets the show go ahead.
            return@setOnBeforeShowCallback true
        }
    }

    fun onCreateContentView(): View =
        createPopupById(R.layout.dialog_jump_tao_bao).apply {
            // The close button can dismiss early, before the automatic two-second dismiss.
            close.singleClick {
                dismiss()
            }
        }

    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300L
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // Closes itself two seconds after it has appeared
                override fun onAnimationEnd(animation: Animator) {
                    // The delay is posted on displayAnimateView, so it is counted from the end of
                    // the 300 ms show animation.
                    displayAnimateView.postDelayed({
                        dismiss()
                    }, 2000L)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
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

                // Because block runs here, the caller's follow-up action waits until the popup has
                // finished animating out.
                override fun onAnimationEnd(animation: Animator) {
                    block.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }

}
