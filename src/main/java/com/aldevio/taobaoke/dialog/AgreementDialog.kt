/*
 * Shows a centered agreement popup that cannot be dismissed, whose WebView loads a policy page.
 * The user must either refuse, which exits the app, or agree, which saves a flag, runs the
 * caller's callback and closes the popup. The content view is built in the first init block, after
 * the BasePopupWindow constructor has run. The second init block then sets the gravity and blocks
 * outside taps and back presses. Show and dismiss use matching 300 ms scale-and-fade animations.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.util.SavedData
import com.noober.background.view.BLTextView

import razerdp.basepopup.BasePopupWindow

class AgreementDialog(
    context: Context,
    private val agreeCallbackBlock: () -> Unit
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }


    init {
        setPopupGravity(Gravity.CENTER)
        // With outside taps and back both disabled, the refuse and agree buttons are the only ways
        // out.
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }


    fun onCreateContentView(): View {

        val view = createPopupById(R.layout.dialog_agreement)

        view.findViewById<WebView>(R.id.webView).apply {
            settings.run {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Renders page text at 75 percent of its normal size.
                textZoom = 75

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The mixed-content setting exists only from API 21, so older devices keep
                    // their default.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
        }

        view.findViewById<WebView>(R.id.webView).loadUrl("https://api.app.example/api/common/regServicePolicy")

        val refuseView = view.findViewById<BLTextView>(R.id.refuse)
        refuseView.singleClick(checkLogin = false) {
            MyApp.exit()
        }

        val agreeView = view.findViewById<BLTextView>(R.id.agree)
        agreeView.singleClick(checkLogin = false) {
            // The flag is saved before the callback runs, so the callback already sees it set.
            SavedData.getInstance().hasShowAgreement = true
            agreeCallbackBlock()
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
        }
    }

}
