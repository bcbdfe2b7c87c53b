/*
 * Hosts two order-list containers in R.id.content, starting with the rebate container and
 * switching to the self-operated one through a dropdown under the centre title. Tapping the title
 * turns the arrow image to -180 degrees and opens OrderScreenDialog; its callback turns the arrow
 * back and, when that rotation ends, calls exchangeFragment to hide the shown container, show or
 * add the other, and set the title and right icon to match. The right icon opens
 * RebateOrderScreenDialog for the rebate container's platform type and auto-refreshes its current
 * list when another is picked. Both rotations share one animator field, released in onDestroy.
 */
package com.aldevio.taobaoke.ui.mine

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.dialog.OrderScreenDialog
import com.aldevio.taobaoke.dialog.RebateOrderScreenDialog
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_order.*

@ContentView(R.layout.activity_order)
class OrderActivity : BaseActivity() {
    // Both containers are created once with the activity and reused; exchangeFragment only hides
    // and shows them, so each keeps its state across switches.
    val selfOperationOrderContainerFragment = SelfOperationOrderContainerFragment()
    val rebateOrderContainerFragment = RebateOrderContainerFragment()
    // Holds the rotation started last, so the dialog callback can cancel an opening turn still
    // running and onDestroy can release it.
    var objectAnimator: ObjectAnimator? = null
    val linearInterpolator = LinearInterpolator()
    // Duration in milliseconds used for both the opening and the closing rotation.
    val animationDuration = 400L

    override fun initView() {
        config { it.darkFont = true }

        TitleBar.getTitleBar(this, "返利订单").setRightImage(R.mipmap.ic_my_order_screen).setStatusColor(
            statusView,
            Color.WHITE
        )
        leftImage.singleClick {
            onBackPressed()
        }
        (rightImage.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // 7 dp is converted to pixels for the screen density before being written back as the
            // right margin.
            marginEnd = DimenUtils.dip2px(this@OrderActivity, 7F)
            rightImage.layoutParams = this
        }
        rightImage.singleClick {
            // The platform type is kept as a string; a value that is not a number is shown in the
            // dialog as position 0.
            val clickPosition = rebateOrderContainerFragment.currentPlatformType
            RebateOrderScreenDialog(this@OrderActivity, clickPosition.toIntOrNull() ?: 0) {
                // Picking the platform already in use closes the dialog without reloading
                // anything.
                if (clickPosition != it) {
                    rebateOrderContainerFragment.currentPlatformType = it
                    // The list is reloaded by finding the SmartRefreshLayout with id srl inside
                    // the current order fragment's view and starting its auto refresh.
                    rebateOrderContainerFragment.getCurrentOrderFragment()?.requireView()
                        ?.findViewById<SmartRefreshLayout>(R.id.srl)?.autoRefresh()
                }
            }.setPopupGravity(Gravity.BOTTOM).setAlignBackground(true).showPopupWindow(titleBar)
        }
        centerTitle.singleClick {
            // If the rebate container is not visible, the self-operated one is taken as the one on
            // screen.
            val fragment = if (rebateOrderContainerFragment.isVisible) {
                rebateOrderContainerFragment
            } else {
                selfOperationOrderContainerFragment
            }
            val type =
                if (fragment is SelfOperationOrderContainerFragment) OrderScreenDialog.OrderType.SelfOperation else OrderScreenDialog.OrderType.Rebate
            // The arrow flips to point up while the dialog is open.
            objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0F, -180F).apply {
                interpolator = LinearInterpolator()
                duration = animationDuration
                start()
            }
            OrderScreenDialog(this, type) { orderType ->
                // Rotate the arrow back, then switch lists if another order type was picked
                if (objectAnimator?.isRunning == true) {
                    objectAnimator?.cancel()
                }
                objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", -180F, 0F)
                objectAnimator?.apply {
                    interpolator = linearInterpolator
                    duration = animationDuration
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            // Picking the type already shown leaves the fragments as they are; a
                            // different type is swapped in only after the arrow is back at 0.
                            if (orderType == type) return
                            exchangeFragment(fragment)
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }
                    })
                    start()
                }
            }.setPopupGravity(Gravity.BOTTOM).setAlignBackground(true).showPopupWindow(titleBar)
        }

        // Only the rebate container is added at start; the self-operated one is added on the first
        // switch.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.content, rebateOrderContainerFragment)
            commit()
        }
    }

    // Takes the fragment now on screen and brings in the other one; with null nothing is hidden or
    // shown and an empty transaction is committed.
    fun exchangeFragment(currentFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        currentFragment?.apply {
            transaction.hide(this)
        }
        if (currentFragment is SelfOperationOrderContainerFragment) {
            centerTitle.text = "返利订单"
            rightImage.visibility = View.VISIBLE
            // Added on first display and only shown after that, so the same instance is not added
            // twice.
            if (!rebateOrderContainerFragment.isAdded) {
                transaction.add(R.id.content, rebateOrderContainerFragment)
            } else {
                transaction.show(rebateOrderContainerFragment)
            }
        } else if (currentFragment is RebateOrderContainerFragment) {
            centerTitle.text = "600自营"
            // INVISIBLE rather than GONE keeps the icon's space in the layout while its rebate
            // filter is hidden.
            rightImage.visibility = View.INVISIBLE
            if (!selfOperationOrderContainerFragment.isAdded) {
                transaction.add(R.id.content, selfOperationOrderContainerFragment)
            } else {
                transaction.show(selfOperationOrderContainerFragment)
            }
        }

        transaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a rotation still in progress, drops its listener and clears the field so the
        // animator is not kept past the activity.
        objectAnimator?.apply {
            if (isRunning) {
                cancel()
            }
            removeAllListeners()
            objectAnimator = null
        }
    }
}
