/*
 * Shows a popup reporting a bonus result, either a payout or a failure message, chosen from the
 * constructor arguments. The first init block inflates the content view once. The second registers
 * a before-show callback that reads the saved avatar and nickname, toggles the success and failure
 * panels and fills the visible one, so the user data is read again each time the popup is shown.
 * The popup scales and fades in and out over 300 ms, and the close icon dismisses it.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TextSpan
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import razerdp.basepopup.BasePopupWindow

/**
 * money picks the mode: a blank value, including the default, selects the failure panel with text
 * as its prompt, and anything else selects the success panel; text is used only in the failure
 * case.
 */
class ShareOutBonusDialog(context: Context, private val money: String = "", private val text: String = "") : BasePopupWindow(context, MATCH_PARENT, WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    init {
        // Both panels stay in the layout; INVISIBLE hides one while keeping its space reserved,
        // and the callback returns true so the popup still shows.
        onBeforeShowCallback = BasePopupWindow.OnBeforeShowCallback { contentView, _, _ ->
            val avatar = SavedData.instance.avatar
            val nickname = SavedData.instance.nickname

            if (money.isBlank()) {
                contentView.findViewById<ConstraintLayout>(R.id.successView).visibility =
                    View.INVISIBLE
                contentView.findViewById<ConstraintLayout>(R.id.failureView).visibility =
                    View.VISIBLE

                Glide.with(contentView.findViewById<ShapeableImageView>(R.id.userIcon))
                    .load(avatar).into(contentView.findViewById<ShapeableImageView>(R.id.userIcon))
                contentView.findViewById<TextView>(R.id.username).text = nickname
                contentView.findViewById<TextView>(R.id.prompt).text = text
            } else {
                contentView.findViewById<ConstraintLayout>(R.id.successView).visibility =
                    View.VISIBLE
                contentView.findViewById<ConstraintLayout>(R.id.failureView).visibility =
                    View.INVISIBLE

                Glide.with(contentView).load(avatar)
                    .into(contentView.findViewById<ShapeableImageView>(R.id.userIconSuccess))
                contentView.findViewById<TextView>(R.id.usernameSuccess).text = "${nickname}的分红"
                val moneyView = contentView.findViewById<TextView>(R.id.money)
                // Appends 元 to the amount, and TextSpan applies size 18 to the first 元. For
                // example, money "12.5" displays as "12.5元".
                moneyView.text = TextSpan("${money}元").first("元").size(18)
            }
            true
        }
    }

    fun onCreateContentView(): View {
        val v = createPopupById(R.layout.dialog_share_out_bonus)
        v.findViewById<ImageView>(R.id.close).singleClick { dismiss() }
        return v
    }

    /**
     * Grows X and Y scale from 0 to 1 while fading alpha in, all three played together for the
     * set's 300 ms duration.
     */
    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().setDuration(300).apply {
            play(
                ObjectAnimator.ofFloat(
                    displayAnimateView,
                    View.SCALE_X,
                    0f,
                    1f
                )
            )
                .with(
                    ObjectAnimator.ofFloat(
                        displayAnimateView,
                        View.SCALE_Y,
                        0f,
                        1f
                    )
                )
                .with(
                    ObjectAnimator.ofFloat(
                        displayAnimateView,
                        View.ALPHA,
                        0f,
                        1f
                    )
                )
        }
    }

    /**
     * Mirrors the show animator by shrinking and fading out together; it attaches no listener, so
     * nothing runs after dismissal.
     */
    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().setDuration(300).apply {
            play(
                ObjectAnimator.ofFloat(
                    displayAnimateView,
                    View.SCALE_X,
                    1f,
                    0f
                )
            )
                .with(
                    ObjectAnimator.ofFloat(
                        displayAnimateView,
                        View.SCALE_Y,
                        1f,
                        0f
                    )
                )
                .with(
                    ObjectAnimator.ofFloat(
                        displayAnimateView,
                        View.ALPHA,
                        1f,
                        0f
                    )
                )
        }
    }
}
