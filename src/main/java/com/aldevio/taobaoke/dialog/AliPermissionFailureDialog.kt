/*
 * Small popup that wraps its content (-2 is WRAP_CONTENT for width and height) and has close,
 * dismiss and get-permission controls. Close and dismiss only close it, while get-permission
 * stores the caller's block in dismissBlock and then dismisses. The dismiss animator calls
 * dismissBlock when its animation ends, so the block fires only after the popup has fully scaled
 * down and faded out.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.noober.background.view.BLTextView

import razerdp.basepopup.BasePopupWindow

class AliPermissionFailureDialog(
    context: Context,
    private val block: () -> Unit
) : BasePopupWindow(context, -2, -2) {
    /**
     * dismissBlock's initializer below runs after this block, but the field is read only by click
     * handlers and the animator, which both run later.
     */
    init { setContentView(onCreateContentView()) }

    // Runs once the dismiss animation has ended
    private var dismissBlock: () -> Unit = {}

    fun onCreateContentView(): View {

        val view = createPopupById(R.layout.dialog_ali_permission_failure)

        view.findViewById<ImageView>(R.id.close).singleClick {
            dismiss()
        }

        view.findViewById<BLTextView>(R.id.btvDismiss).singleClick {
            dismiss()
        }

        view.findViewById<BLTextView>(R.id.btvGetPermission).singleClick {
            // Storing block here instead of calling it directly defers it until onAnimationEnd;
            // the other two buttons do not change dismissBlock.
            dismissBlock = block
            dismiss()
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
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    dismissBlock()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }
    }

}
