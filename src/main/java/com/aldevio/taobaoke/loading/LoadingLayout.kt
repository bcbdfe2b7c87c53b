/*
 * FrameLayout that swaps between a success view and Callback views. showCallbackView inflates a
 * callback's layout once, caches it on the callback, hides the success view and drops other
 * children; showSuccess removes the rest and fades the success view back in.
 */
package com.aldevio.taobaoke.loading

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout

class LoadingLayout constructor(context: Context, reloadBlock: (View) -> Unit) : FrameLayout(context) {


    private var onReloadListener: (View) -> Unit = {}

    init {
        onReloadListener = reloadBlock;
    }

    var successView: View? = null
        private set

    private val defaultLayoutParams by lazy {
        LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT
        )
    }

    fun setSuccessLayout(successView: View) {
        this.successView = successView
        addView(successView, defaultLayoutParams)
    }

    fun showCallbackView(callback: Callback) {
        // A SuccessCallback skips inflation and just reveals the success view.
        if (callback is SuccessCallback) {
            showSuccess()
        } else {
            var callbackView: View? = callback.contentView
            // Inflates only on first show; later shows reuse the cached view, so its state
            // persists.
            if (callbackView == null) {
                callbackView = View.inflate(context, callback.contentLayoutRes(), null)
                callback.contentView = callbackView
            }

            var showSuccess = false;
                for (i in 0 until this.childCount) {
                    val view = this.getChildAt(i)
                    if (view != callbackView) {
                        // 如果当前的view是success，设置不可见
                        if (view == this.successView) {
                            // Hidden rather than removed, so setSuccessLayout is not needed to
                            // bring it back.
                            this.successView?.visibility = View.INVISIBLE

                        } else {
                            this.removeView(view)
                        }
                    } else {
                        // The callback view is already a child, so it is not added twice.
                        showSuccess = true
                    }

                }
                if (!showSuccess) {
                    this.addView(callbackView, this.defaultLayoutParams)
                }
                // Called once the view is in the layout, so the callback's block can find its views.
                callback.onShowCallbackView()


        }


    }


    fun showSuccess() {
        // Skips the fade when the success view is the only child and already visible.
        if (this.childCount == 1 && this.successView != null && this.successView!!.visibility == View.VISIBLE) {
            // 已经显示了
            return
        }
        for (i in 0 until this.childCount) {
            val view = this.getChildAt(i)
            if (view != this.successView) {
                this.removeView(view)

            }

        }

        if (this.successView!=null) {
            //透明度动画
            val animation = AlphaAnimation(0f, 1f)
            // Fades from fully transparent to opaque over 600 ms.
            animation.duration = 600
            this.successView!!.startAnimation(animation)
            this.successView!!.visibility = View.VISIBLE
        }


    }

}
