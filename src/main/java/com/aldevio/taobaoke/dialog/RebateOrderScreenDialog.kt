/*
 * A full-width popup whose height wraps its content; it lists order filter options in a
 * RecyclerView and hands the chosen option string to the caller's lambda. The layout is inflated
 * and set in the first init block. The adapter is wired up in the before-show callback, using the
 * constructor's clickPosition. A tap goes through callBack, which dismisses the popup before
 * calling callbackBlock. The show and dismiss animators slide the view vertically over 500 ms.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.OrderScreenDialogAdapter
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import razerdp.basepopup.BasePopupWindow

/**
 * 自定义弹窗，从上往下显示
 */
class RebateOrderScreenDialog(
    context: Context,
    clickPosition:Int,
    val callbackBlock: (String) -> Unit
) : BasePopupWindow(
    context,
    WindowManager.LayoutParams.MATCH_PARENT,
    LinearLayout.LayoutParams.WRAP_CONTENT
) {
    init { setContentView(onCreateContentView()) }

    init {
        setOnBeforeShowCallback(object: OnBeforeShowCallback {
            override fun onBeforeShow(
                contentView: View?,
                anchorView: View?,
                hasShowAnimate: Boolean
            ): Boolean {
                contentView?.apply {
                    val orderScreenDialogAdapter=OrderScreenDialogAdapter(context){
                        callBack(it)
                    }
                    // Passes the constructor's clickPosition to the adapter before it is attached
                    // to the list.
                    orderScreenDialogAdapter.clickPosition = clickPosition
                    findViewById<RecyclerView>(R.id.recyclerView).let {
                        // The same VirtualLayoutManager instance must be shared by the
                        // RecyclerView and the DelegateAdapter.
                        val layoutManager = VirtualLayoutManager(it.context)
                        it.layoutManager = layoutManager
                        it.adapter = DelegateAdapter(layoutManager).apply {
                            addAdapters(
                                listOf(
                                    orderScreenDialogAdapter
                                )
                            )
                        }
                    }
                }
                // Returning true lets the show continue.
                return true
            }

        })
    }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_rebate_order_screen)
    }

    fun callBack(position: String) {
        // Dismisses first, so the popup starts closing before the caller's code runs.
        dismiss()
        callbackBlock(position)
    }

    override fun onCreateShowAnimator(): Animator {
        // With a height of 300, translationY goes from -300 to 0, so the view drops in from above.
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, -getHeight()
                .toFloat(), 0F
        ).setDuration(500)
    }

    override fun onCreateDismissAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            displayAnimateView, View.TRANSLATION_Y, 0f, -getHeight()
                .toFloat()
        ).setDuration(500)
    }
}
