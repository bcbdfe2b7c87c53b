/*
 * Shows a popup that sends the user to the system notification settings for this app. If that
 * screen cannot be opened, it falls back to the app details screen. The content view is built once
 * when the popup is constructed. Show and dismiss play matching scale-and-fade animations. Both
 * buttons close the popup.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * The -1 and -2 passed to BasePopupWindow are the layout constants for match-parent width and
 * wrap-content height.
 */
class OpenNotificationSwitchDialog(context: Context) : BasePopupWindow(context, -1, -2) {
    /**
     * The content view is built here, so the click listeners below are attached once per popup
     * instance.
     */
    init { setContentView(onCreateContentView()) }

    fun onCreateContentView(): View {
        val contentView: View = createPopupById(R.layout.dialog_open_notification_dialog)

        val switchBtn: BLTextView = contentView.findViewById(R.id.switchBtn)
        // singleClick wraps the listener, so a fast double tap should not launch the settings
        // screen twice.
        switchBtn.singleClick {
            val intent = Intent()
            val packageName = contentView.context.packageName
            val applicationInfo = contentView.context.applicationInfo
            // The first attempt targets the per-app notification settings action. Any exception
            // thrown while building or starting it, including a failed cast of the context, sends
            // control to the fallback.
            try {
                // 打开应用的通知设置页
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // 包名
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                (contentView.context as BaseActivity).startActivityWithAnimation(intent)
            } catch (e: Exception) {
                // The fallback reuses the same intent, so the extras added above stay on it; only
                // the action, the package extra and the package data URI change.
                e.printStackTrace()
                // 退回到应用详情页
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The app details screen identifies its target through this package: data URI, for
                // example package:<this app's package name>.
                intent.data = Uri.fromParts("package", packageName, null)
                intent.putExtra("package", packageName)
                (contentView.context as BaseActivity).startActivityWithAnimation(intent)
            } finally {
                // Runs after either branch, and also when the fallback itself throws, so the popup
                // never stays open after a tap.
                dismiss()
            }
        }

        val closeBtn: ImageView = contentView.findViewById(R.id.close)
        closeBtn.singleClick {
            dismiss()
        }

        return contentView
    }

    /**
     * Scale X, scale Y and alpha all animate from 0 to 1 together over 300 ms, so the dialog grows
     * out of nothing as it fades in.
     */
    override fun onCreateShowAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300L
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        return set
    }

    /**
     * This is the exact reverse of the show animation: all three properties go from 1 to 0 over
     * 300 ms.
     */
    override fun onCreateDismissAnimator(): Animator {
        val set = AnimatorSet()
        set.duration = 300L
        set.play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        return set
    }
}
