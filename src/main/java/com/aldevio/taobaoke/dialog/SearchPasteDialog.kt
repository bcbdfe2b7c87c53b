/*
 * Shows a popup holding a search keyword and sends the user straight into a search once they pick
 * a shopping platform. The layout is inflated once at construction, and a before-show callback
 * writes the keyword into it each time the popup opens. Checking a radio button maps it to a
 * SearchType and starts SearchActivity with the keyword and that type. Show and dismiss use
 * matching scale-and-fade animations, and the dismiss animation runs dismissBlock when it ends.
 */
package com.aldevio.taobaoke.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ui.index.SearchActivity
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import razerdp.basepopup.BasePopupWindow

/**
 * Width -1 and height -2 are the Android MATCH_PARENT and WRAP_CONTENT values, so the popup spans
 * the full width and sizes its height to the layout.
 */
class SearchPasteDialog(context: Context, private val searchWord: String) :
    BasePopupWindow(context, -1, -2) {
    /**
     * Init blocks and property initializers run in declaration order, so the content view exists
     * before dismissBlock is assigned and before the show callback is registered.
     */
    init { setContentView(onCreateContentView()) }
    private var dismissBlock: () -> Unit = {}

    init {
        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(contentView: View, parentView: View?, isAnchor: Boolean): Boolean {
                // Runs before every show, so the label always holds the searchWord given to the
                // constructor.
                contentView.findViewById<TextView>(R.id.searchKeyWord).text = searchWord
                return true
            }

        })
    }

    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.dialog_search_paste)
        val close = view.findViewById<ImageView>(R.id.close)
        close.singleClick {
            dismiss()
        }

        val platformGroup = view.findViewById<RadioGroup>(R.id.platformGroup)
        // Navigation fires only when the checked button changes, so tapping an already checked
        // button starts nothing.
        platformGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Any id other than the three listed falls to Jd, for example checking rbVip gives
                // Vip while any other button gives Jd.
                val type = when (checkedId) {
                    R.id.rbPdd -> SearchRecordActivity.Companion.SearchType.Pdd
                    R.id.rbTaobao -> SearchRecordActivity.Companion.SearchType.Ali
                    R.id.rbVip -> SearchRecordActivity.Companion.SearchType.Vip
                    else -> SearchRecordActivity.Companion.SearchType.Jd

                }
                val intent = Intent(view.context,
                    SearchActivity::class.java)
                intent.putExtra("keyword", searchWord)
                intent.putExtra("searchType", type)
                (view.context as BaseActivity).startActivityWithAnimation(intent)
            }
        })
        return view
    }

    override fun onCreateShowAnimator() =
        AnimatorSet().apply {
            duration = 300
            // Scale on both axes and alpha grow from 0 to 1 together over 300 ms, so the popup
            // zooms in from nothing.
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 0f, 1f))
        }

    override fun onCreateDismissAnimator() =
        AnimatorSet().apply {
            duration = 300
            play(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(displayAnimateView, View.ALPHA, 1f, 0f))
        }.apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {}

                override fun onAnimationEnd(p0: Animator) {
                    // dismissBlock defaults to an empty lambda, so nothing extra happens unless a
                    // value is assigned to it.
                    dismissBlock.invoke()
                }

                override fun onAnimationCancel(p0: Animator) {}

                override fun onAnimationStart(p0: Animator) {}
            })
        }

}
