/*
 * Bottom popup with two image-source buttons and a cancel button. Each source button calls its
 * lambda and then dismisses, while cancel only dismisses.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.ext.singleClick
import com.noober.background.view.BLTextView
import razerdp.basepopup.BasePopupWindow

/**
 * The JVM getter of context is renamed so it does not clash with the getContext() inherited from
 * BasePopupWindow.
 */
class ChooseImageDialog(
    @get:JvmName("getContext_2") val context: Context,
    val selectAvatarFromAlbum: () -> Unit,
    val selectAvatarFromCamera: () -> Unit
) :
    BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * Init blocks run in declaration order, so the content view exists before the bottom gravity
     * is set in the later block.
     */
    init { setContentView(onCreateContentView()) }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_choose_image)
        view.findViewById<TextView>(R.id.btnChoice1).singleClick {
            selectAvatarFromAlbum.invoke()
            dismiss()
        }
        view.findViewById<TextView>(R.id.btnChoice2).singleClick {
            selectAvatarFromCamera.invoke()
            dismiss()
        }
        view.findViewById<BLTextView>(R.id.btnCancel).singleClick { dismiss() }
        return view
    }

    /**
     * The popup enters from one popup height below and reaches its rest position in 300 ms; the
     * dismiss animator reverses this.
     */
    override fun onCreateShowAnimator(): Animator? {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, 1f * height, 0f
        ).setDuration(300)

    }

    override fun onCreateDismissAnimator(): Animator? {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, 0f, 1f * height
        ).setDuration(300)
    }

    init {
        popupGravity = Gravity.BOTTOM
    }

}
