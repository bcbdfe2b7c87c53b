/*
 * Shows a two-option popup for picking an order filter, either self-operated or rebate. It reports
 * the choice back through the callback. currentOrderType is the shared state: the before-show hook
 * reads it to set the checked marks, each option click writes it, and the dismiss animator passes
 * it on. The callback fires when the dismiss animation starts, not at the moment of the click.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.widget.BLCheckedTextView
import razerdp.basepopup.BasePopupWindow

/**
 * currentOrderType is a var because option clicks overwrite it. Its latest value is what the
 * callback receives.
 */
class OrderScreenDialog(context: Context, private var currentOrderType: OrderType, private val callback: (OrderType) -> Unit) : BasePopupWindow(context, -1, -2) {
    init { setContentView(onCreateContentView()) }

    sealed class OrderType {
        object SelfOperation : OrderType()  // 自营
        object Rebate : OrderType() // 返利
    }

    /**
     * This init block runs after the one above, so the content view already exists when the hook
     * is registered.
     */
    init {
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View?, anchorView: View?, hasShowAnimate: Boolean): Boolean {
                // Exactly one option is checked on each show. For example, if currentOrderType is
                // Rebate, rebate is checked and selfOperation is unchecked.
                if (contentView != null) {
                    if (currentOrderType is OrderType.SelfOperation) {
                        contentView.findViewById<BLCheckedTextView>(R.id.selfOperation).setChecked(true)
                        contentView.findViewById<BLCheckedTextView>(R.id.rebate).setChecked(false)
                    } else {
                        contentView.findViewById<BLCheckedTextView>(R.id.rebate).setChecked(true)
                        contentView.findViewById<BLCheckedTextView>(R.id.selfOperation).setChecked(false)
                    }
                }
                // Returning true lets the show go ahead.
                return true
            }
        })
    }

    fun onCreateContentView(): View {
        val contentView: View = createPopupById(R.layout.dialog_order_screen)

        val selfOperationView: BLCheckedTextView = contentView.findViewById(R.id.selfOperation)
        // The click records the choice first and then dismisses. The dismiss animator reads the
        // new value when it starts.
        selfOperationView.setOnClickListener {
            currentOrderType = OrderType.SelfOperation
            dismiss()
        }

        val rebateView: BLCheckedTextView = contentView.findViewById(R.id.rebate)
        rebateView.setOnClickListener {
            currentOrderType = OrderType.Rebate
            dismiss()
        }

        return contentView
    }

    /**
     * The popup slides down from one popup-height above its final spot, so it appears to drop in
     * from the top.
     */
    override fun onCreateShowAnimator(): Animator {
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, -1.0f * height, 0.0f).setDuration(300L)
    }

    override fun onCreateDismissAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300L
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0.0f, -1.0f * height))
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Any dismiss that plays this animator invokes the callback, including one with no
                // option clicked. In that case it passes back the type the dialog was opened with.
                callback.invoke(currentOrderType)
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
        return set
    }
}
