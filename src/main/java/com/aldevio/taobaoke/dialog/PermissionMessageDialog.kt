/*
 * A centred popup with a title, a message and cancel and confirm buttons, configured through
 * chainable setters that each return the same dialog. Each button click first runs its action
 * block and then its closing block; the action blocks default to doing nothing and the closing
 * blocks default to dismiss(). The companion's showing and instance are set in showPopupWindow and
 * cleared in the dismiss listener. Showing and dismissing animate scale and alpha together over
 * 300 ms.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import cn.tseeey.justtext.JustTextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

class PermissionMessageDialog(context: Context) : BasePopupWindow(context, -1, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Init blocks and property initialisers run in declaration order, so the layout is inflated
     * before the block fields below get their defaults; this works because the click lambdas read
     * those fields only when a button is clicked.
     */
    init { setContentView(onCreateContentView()) }
    //取消按钮的点击事件，默认不做处理
    private var cancelBlock: () -> Unit = {}

    // 取消按钮点击后的关闭事件，默认dismiss()
    private var cancelDismissBlock: () -> Unit = { dismiss() }

    //确定按钮的点击事件，默认不做处理
    private var confirmBlock: () -> Unit = {}

    // 确定按钮点击后的关闭事件，默认dismiss()
    private var dismissBlock: () -> Unit = { dismiss() }

    companion object {
        /**
         * Shared by every instance: each showPopupWindow overwrites it with the dialog just shown,
         * and any dialog's dismiss sets it back to null, even if another dialog is still on
         * screen.
         */
        var instance: PermissionMessageDialog? = null
        var showing = false
        fun show(context: Context, title: CharSequence, message: CharSequence) = PermissionMessageDialog(context).setTitle(title).setMessage(message)
        fun build(context: Context) = PermissionMessageDialog(context)
    }

    init {
        // Set up after the content view exists; the listener keeps the companion flags in step
        // with dismissals from any path, including the buttons, outside taps and back.
        setPopupGravity(Gravity.CENTER)
        setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                //同步状态标识 showing instance
                showing = false
                instance = null
            }
        })
    }

    /**
     * Each button calls its action block before its closing block. For example, confirm with
     * setConfirmButton("OK") { save() } runs save() and then dismiss().
     */
    fun onCreateContentView(): View = createPopupById(R.layout.dialog_message).apply {
        findViewById<BLTextView>(R.id.cancel).singleClick(false) {
            cancelBlock()
            cancelDismissBlock()
        }
        findViewById<BLTextView>(R.id.confirm).singleClick(false) {
            confirmBlock()
            dismissBlock()
        }
    }

    /**
     * Like the other text and colour setters, this looks up the view in contentView, which the
     * first init block has already set.
     */
    fun setTitle(title: CharSequence) = apply {
        contentView.findViewById<TextView>(R.id.title).text = title
    }

    fun setMessage(message: CharSequence) = apply {
        contentView.findViewById<JustTextView>(R.id.content).text = message
    }

    // 取消按钮text
    fun setCancelButton(cancelText: CharSequence) = apply {
        contentView.findViewById<BLTextView>(R.id.cancel).text = cancelText
    }

    // 取消按钮text及点击事件
    fun setCancelButton(cancelTxt: CharSequence, cancelBlock: () -> Unit) = apply {
        setCancelButton(cancelTxt)
        this.cancelBlock = cancelBlock
    }

    //确定按钮text
    fun setConfirmButton(confirmText: CharSequence) = apply {
        contentView.findViewById<BLTextView>(R.id.confirm).text = confirmText
    }

    // 确定按钮text及点击事件
    fun setConfirmButton(confirmText: CharSequence, confirmBlock: () -> Unit) = apply {
        setConfirmButton(confirmText)
        this.confirmBlock = confirmBlock
    }

    // 确定按钮颜色
    fun setConfirmButtonTextColor(@ColorInt textColor: Int) = apply {
        contentView.findViewById<BLTextView>(R.id.confirm).setTextColor(textColor)
    }

    // 取消按钮颜色
    fun setCancelButtonTextColor(@ColorInt textColor: Int) = apply {
        contentView.findViewById<BLTextView>(R.id.cancel).setTextColor(textColor)
    }

    fun setEnableOutSideDismiss(outSideDismiss: Boolean) = apply {
        setOutSideDismiss(outSideDismiss)
    }

    fun setEnableBackDismiss(backDismiss: Boolean) = apply {
        setBackPressEnable(backDismiss)
    }

    //只针对于取消按钮的点击事件有效， 传入的是点击取消按钮时的dismiss事件
    fun setCancelDismissBlock(cancelDismissBlock: () -> Unit) = apply {
        this.cancelDismissBlock = cancelDismissBlock
    }

    /**
     * Same as setCancelDismissBlock, but for the confirm button.
     */
    fun setDismissBlock(dismissBlock: () -> Unit) = apply {
        this.dismissBlock = dismissBlock
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        // Set after super.showPopupWindow() returns, so the flags mark this dialog only once the
        // show call has been made.
        showing = true
        instance = this
    }

    fun show() {
        showPopupWindow()
    }

    /**
     * 动画效果
     */
    override fun onCreateShowAnimator(): Animator = AnimatorSet().apply {
        // The set's duration applies to each child animator, and with() makes the three run at the
        // same time on the popup's animated view.
        duration = 300
        play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f)).
            with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f)).
            with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
    }

    override fun onCreateDismissAnimator(): Animator = AnimatorSet().apply {
        duration = 300
        play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f)).
            with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f)).
            with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
    }
}
