/*
 * Shows the inviter's avatar, nickname and phone number in a popup. Each show fills the views from
 * the fixed `inviterInfo` in the before-show callback: Glide loads the avatar cropped to a circle,
 * and the close icon dismisses the popup. The popup grows from zero scale while fading in, and on
 * dismiss it shrinks and fades out, both over 300 ms.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.ext.singleClick
import com.bumptech.glide.Glide
import com.noober.background.view.BLImageView
import razerdp.basepopup.BasePopupWindow

class InviterInfoDialog(context: Context,val inviterInfo: TeamMemberEntity):BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    init { setContentView(onCreateContentView()) }

    init {
        // Fills the views again on every show and returns true so the show goes ahead.
        onBeforeShowCallback = BasePopupWindow.OnBeforeShowCallback { contentView, animateView, showing ->
            Glide.with(contentView)
                .load(inviterInfo.avatar).circleCrop().into(contentView.findViewById<BLImageView>(R.id.ivDialogInviterInfoAvatar))
            contentView.findViewById<TextView>(R.id.tvDialogInviterInfoNickName).text = inviterInfo.nickName
            contentView.findViewById<TextView>(R.id.tvDialogInviterInfoPhone).text ="手机号码："+ inviterInfo.mobile
            val close = contentView.findViewById<ImageView>(R.id.ivDialogInviterInfoClose)
            close.singleClick{
                dismiss()
            }
            true
        }
    }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_inviter_info)
    }

    /**
     * Plays scale X, scale Y and alpha from 0 to 1 together, so the popup grows and fades in as
     * one.
     */
    override fun onCreateShowAnimator(): Animator {
        return  AnimatorSet().apply {
            duration = 300
            play(
                ObjectAnimator.ofFloat(displayAnimateView,View.SCALE_X,0f,1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView,View.SCALE_Y,0f,1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView,View.ALPHA,0f,1f))
        }
    }

    /**
     * Plays the show animation in reverse, with scale and alpha going from 1 to 0 together.
     */
    override fun onCreateDismissAnimator(): Animator {
        return AnimatorSet().apply {
            duration = 300
            play(
                ObjectAnimator.ofFloat(displayAnimateView,View.SCALE_X,1f,0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView,View.SCALE_Y,1f,0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView,View.ALPHA,1f,0f))
        }
    }
}
