/*
 * Builds a two-button message popup with chained setters for title, message, button text, colour
 * and callbacks, and with scale-and-fade animations. The init block inflates the layout, so the
 * setters can look up child views in contentView right after construction. Button listeners are
 * attached in the before-show callback. Taps go through onClick, which dismisses the popup and
 * then runs the stored cancel or confirm block.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.canClick
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

class MessageDialog(private val context: Context) : BasePopupWindow(context, -1, -2) {
    init { setContentView(onCreateContentView()) }

    fun onCreateContentView(): View {
        // The listeners are set again each time the popup is about to show. Returning true lets
        // the show go ahead.
        setOnBeforeShowCallback(object : OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, anchorView: View?, isMeasured: Boolean): Boolean {
                contentView.findViewById<BLTextView>(R.id.confirm).setOnClickListener {
                    // Both buttons pass checkLogin = false, so canClick is asked without a login
                    // check.
                    onClick(it, false)
                }
                contentView.findViewById<BLTextView>(R.id.cancel).setOnClickListener {
                    onClick(it, false)
                }
                return true
            }
        })

        return createPopupById(R.layout.dialog_message)
    }

    fun onClick(view: View, checkLogin: Boolean) {
        // Nothing happens, not even dismissal, unless canClick returns true.
        if (view.canClick(checkLogin)) {
            // every button other than cancel confirms
            when (view.id) {
                R.id.cancel -> {
                    dismiss()
                    cancelBlock()
                }
                else -> {
                    // The popup is dismissed before the callback runs, so a callback that opens
                    // another dialog starts after this one begins closing.
                    dismiss()
                    confirmBlock()
                }
            }
        }
    }

    fun setTitle(title: CharSequence): MessageDialog {
        contentView.findViewById<TextView>(R.id.title).text = title
        return this
    }

    fun setMessage(message: CharSequence): MessageDialog {
        contentView.findViewById<JustTextView>(R.id.content).text = message
        return this
    }

    fun setCancelButton(cancelText: CharSequence): MessageDialog {
        contentView.findViewById<BLTextView>(R.id.cancel).text = cancelText
        return this
    }

    /**
     * Defaults to a no-op, so cancel with no block set only dismisses.
     */
    private var cancelBlock: () -> Unit = {}

    /**
     * The overload without a block leaves any earlier cancel block in place.
     */
    fun setCancelButton(cancelTxt: CharSequence, cancelBlock: () -> Unit): MessageDialog {
        setCancelButton(cancelTxt)

        this.cancelBlock = cancelBlock
        return this
    }

    fun setConfirmButton(confirmText: CharSequence): MessageDialog {
        contentView.findViewById<BLTextView>(R.id.confirm).text = confirmText
        return this
    }

    /**
     * Defaults to a no-op, so confirm with no block set only dismisses.
     */
    private var confirmBlock: () -> Unit = {}

    fun setConfirmButton(confirmText: CharSequence, confirmBlock: () -> Unit): MessageDialog {
        setConfirmButton(confirmText)

        this.confirmBlock = confirmBlock
        return this
    }

    fun setConfirmButtonTextColor(textColor: Int): MessageDialog {
        contentView.findViewById<BLTextView>(R.id.confirm).setTextColor(textColor)
        return this
    }

    fun setCancelButtonTextColor(textColor: Int): MessageDialog {
        contentView.findViewById<BLTextView>(R.id.cancel).setTextColor(textColor)
        return this
    }


    /**
     * Runs the given block with this dialog as receiver, so a caller can adjust several views
     * inside one block and keep chaining.
     */
    fun setVisibility(visibility: MessageDialog.() -> Unit): MessageDialog {
        visibility(this)
        return this
    }


    /**
     * Over 300 ms, displayAnimateView grows from scale 0 to 1 on both axes and fades from alpha 0
     * to 1, all at the same time.
     */
    override fun onCreateShowAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300.toLong()
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0.0f, 1.0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0.0f, 1.0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0.0f, 1.0f))
        return set
    }


    /**
     * This mirrors the show animation, running scale and alpha from 1 down to 0 over 300 ms.
     */
    override fun onCreateDismissAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300.toLong()
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1.0f, 0.0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1.0f, 0.0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1.0f, 0.0f))
        return set
    }


    fun show() {
        showPopupWindow()
    }

    companion object {

        /**
         * This only builds the dialog and sets its title and message. The caller still has to call
         * show() on the result.
         */
        fun show(context: Context, title: CharSequence, message: CharSequence): MessageDialog {
            return build(context)
                    .setTitle(title)
                    .setMessage(message)
        }

        fun build(context: Context) = MessageDialog(context)
    }

}
