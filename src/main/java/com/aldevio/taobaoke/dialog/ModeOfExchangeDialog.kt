/*
 * Shows a bottom-style popup for choosing between two exchange modes: mode 1 for the coin option
 * and mode 2 for the cash option. It sends the choice to callbackBlock when confirmed. The first
 * init inflates the layout and wires the clicks. The second init syncs the two option views from
 * mode before every show. mode is public and never reset, so a value set by the caller or left by
 * an earlier tap is shown the next time.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

class ModeOfExchangeDialog(context: Context, var mode: Int = 1, private val callbackBlock: (mode: Int) -> Unit) : BasePopupWindow(context, -1, -2) {
    init { setContentView(onCreateContentView()) }

    init {
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, isMeasured: Boolean): Boolean {
                // Any value other than 1 selects the cash option, so mode 0 or 3 shows as cash.
                if (mode == 1) {
                    contentView.findViewById<ResizeDrawableTextView>(R.id.rbCoin).isSelected = true
                    contentView.findViewById<ResizeDrawableTextView>(R.id.rbCash).isSelected = false
                } else {
                    contentView.findViewById<ResizeDrawableTextView>(R.id.rbCoin).isSelected = false
                    contentView.findViewById<ResizeDrawableTextView>(R.id.rbCash).isSelected = true
                }
                return true
            }
        })
    }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_mode_of_exchange)
        // Closing does not call callbackBlock, but any mode changed by a tap stays changed.
        view.findViewById<ImageView>(R.id.close).singleClick {
            dismiss()
        }
        view.findViewById<ResizeDrawableTextView>(R.id.rbCoin).singleClick {
            view.findViewById<ResizeDrawableTextView>(R.id.rbCoin).isSelected = true
            view.findViewById<ResizeDrawableTextView>(R.id.rbCash).isSelected = false
            mode = 1
        }
        view.findViewById<ResizeDrawableTextView>(R.id.rbCash).singleClick {
            view.findViewById<ResizeDrawableTextView>(R.id.rbCoin).isSelected = false
            view.findViewById<ResizeDrawableTextView>(R.id.rbCash).isSelected = true
            mode = 2
        }
        view.findViewById<BLTextView>(R.id.confirmBtn).singleClick {
            dismiss()
            // The callback gets the mode after dismiss() starts. This is 1 or 2 if an option was
            // tapped, otherwise the value set at construction.
            callbackBlock(mode)
        }
        return view
    }

    override fun onCreateShowAnimator(): Animator {
        // The view slides up from one popup height below (for example, 400 px tall starts at
        // translationY 400) to 0 over 300 ms.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, height *
                1f, 0f)
                .setDuration(300)
    }

    override fun onCreateDismissAnimator(): Animator {
        // The view slides back down by its own height over 300 ms.
        return ObjectAnimator.ofFloat(displayAnimateView, View.TRANSLATION_Y, 0f, height *
                1f)
                .setDuration(300)
    }
}
