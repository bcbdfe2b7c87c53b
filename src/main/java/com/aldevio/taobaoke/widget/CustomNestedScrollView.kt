/*
 * Lets a NestedScrollView placed below a collapsing AppBarLayout scroll its own header before
 * giving scroll back to the parent, and carries a fling on into a list once the header is gone.
 * onNestedPreScroll decides, for each nested scroll, whether this view moves itself or defers to
 * the parent, based on the app bar's offset and this view's scrollY. fling records the starting
 * velocity and onScrollChange sums the distance scrolled since then. When scrollY reaches the
 * header height, FlingHelper turns the unspent part of the predicted fling distance into a new
 * velocity for the RecyclerView in the ViewPager's current page.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.aldevio.taobaoke.R
import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

class CustomNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr), NestedScrollView.OnScrollChangeListener {

    /**
     * Velocity of the last fling; while it is zero, onScrollChange ignores scroll changes, and it
     * is cleared once the fling has been handed over.
     */
    private var velocityY = 0
    /**
     * Pixels scrolled since a positive-velocity fling began, subtracted from the predicted fling
     * distance.
     */
    private var totalDy = 0
    private var isFling = false

    private val mFlingHelper: FlingHelper = FlingHelper(context)

    init {
        setOnScrollChangeListener(this)
    }

    override fun onNestedPreScroll(
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Assumes the parent's first child is an AppBarLayout using AppBarLayout.Behavior; any
        // other layout throws ClassCastException here.
        val parent = parent as ViewGroup
        val childAt = parent.getChildAt(0) as AppBarLayout
        val layoutParams = childAt.layoutParams as CoordinatorLayout.LayoutParams
        val behavior =
            layoutParams.behavior as AppBarLayout.Behavior
        val topBottomOffsetForScrollingSibling =
            behavior.topAndBottomOffset
        // The header is the first child of this view's content ViewGroup; its height is how far
        // this view scrolls on its own before the list takes over.
        val childAt1 = getChildAt(0) as ViewGroup
        val childAt2 = childAt1.getChildAt(0)
        val measuredHeight = childAt2.measuredHeight
        // The behavior's offset reaches minus totalScrollRange when the bar is fully collapsed, so
        // comparing the absolute value detects that state.
        if (abs(topBottomOffsetForScrollingSibling) == childAt.totalScrollRange) {
            //如果 appbarLayout 已经完全折叠
            if (scrollY == 0 && dy < 0) {
                //在顶部上划,返回父控件处理
                super.onNestedPreScroll(target, dx, dy, consumed, type)
            } else {
                // Example: with a 600 px header and scrollY 400, a dy of 50 scrolls this view to
                // 450 and consumes all 50, so the nested child does not move.
                if (measuredHeight > scrollY) {
                    // 第一个子View 高度大于当前滚动距离时，ScrollView 滚动
                    scrollBy(0, dy)
                    // 除顶部上滑外都消费全部 dy
                    consumed[1] = dy
                } else {
                    //已滚过第一个子View，返回父控件处理
                    super.onNestedPreScroll(target, dx, dy, consumed, type)
                }
            }
        } else {
            //appbarLayout未完全折叠 返回父控件处理 滚动整个appbarLayout
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }

    /**
     * Predicts how far a fling of a given velocity travels under the platform scroll friction, and
     * inverts that to find the velocity covering a given distance; both functions use the same
     * friction and coefficient, so each undoes the other.
     */
    class FlingHelper(context: Context) {
        private var mFlingFriction = ViewConfiguration.getScrollFriction()
        private val INFLEXION = 0.35
        private val DECELERATION_RATE = Math.log(0.78) / Math.log(0.9)

        private var mPhysicalCoeff =
            context.resources.displayMetrics.density * 160.0f * 386.0878f * 0.84f

        private fun getSplineDeceleration(velocity: Int): Double {
            return ln((INFLEXION * abs(velocity) / (mFlingFriction * mPhysicalCoeff)).toDouble())
        }

        private fun getSplineDecelerationByDistance(distance: Double): Double {
            return (DECELERATION_RATE - 1) * ln(distance / (mFlingFriction * mPhysicalCoeff)) / DECELERATION_RATE
        }


        /**
         * Distance is friction*coeff*exp(D/(D-1)*ln(INFLEXION*|v|/(friction*coeff))), so it grows
         * faster than linearly with speed; a velocity of 0 gives ln(0), negative infinity, and a
         * distance of 0.
         */
        fun getSplineFlingDistance(velocity: Int): Double {
            val l = getSplineDeceleration(velocity)
            val decelMinusOne = DECELERATION_RATE - 1.0
            return (mFlingFriction * mPhysicalCoeff * exp(DECELERATION_RATE / decelMinusOne * l))
        }

        /**
         * Solves the distance formula for velocity; the result is truncated to Int and never
         * negative, so the caller supplies any direction.
         */
        fun getVelocityByDistance(distance: Double): Int {
            return abs(
                (exp(getSplineDecelerationByDistance(distance)) * mFlingFriction * mPhysicalCoeff / INFLEXION).toInt()
            )
        }
    }


    /**
     * Only positive velocities restart the distance count; a negative fling still sets velocityY,
     * so onScrollChange keeps adding to the earlier totalDy.
     */
    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        this.velocityY = velocityY
        if (velocityY > 0) {
            isFling = true
            totalDy = 0
        }
    }

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (velocityY == 0) {
            return
        }
        totalDy += scrollY - oldScrollY
        val childAt1 = getChildAt(0) as ViewGroup
        val childAt2 = childAt1.getChildAt(0)
        // The hand-off runs only on a frame whose scrollY lands exactly on the header height.
        if (scrollY == childAt2.measuredHeight){

            val flingDistance = mFlingHelper.getSplineFlingDistance(
                velocityY
            )
            // Example: a predicted 2000 px with 600 px already scrolled gives the list a velocity
            // that travels the remaining 1400 px.
            if (flingDistance > totalDy) {
                val newVelocityY = mFlingHelper.getVelocityByDistance(
                    flingDistance - totalDy
                )
                val childAt3 = getChildAt(0) as ViewGroup
                // The content's third child must be a ViewPager whose current page
                // holds a view with id recyclerView.
                val viewPager = childAt3.getChildAt(2) as ViewPager
                val recyclerView = currentPage(viewPager)
                    ?.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.fling(0, newVelocityY)
                // Clearing velocityY stops further hand-offs until the next fling.
                totalDy = 0
                velocityY = 0
            }
        }
    }

    /**
     * Picks the non-decor child whose left edge is closest to the pager's scrollX, which is the
     * page in view; ties keep the earlier child, and a pager with no page children returns null,
     * so no fling happens.
     */
    private fun currentPage(viewPager: ViewPager): View? {
        var page: View? = null
        for (i in 0 until viewPager.childCount) {
            val child = viewPager.getChildAt(i)
            if ((child.layoutParams as ViewPager.LayoutParams).isDecor) continue
            if (page == null || abs(child.left - viewPager.scrollX) < abs(page.left - viewPager.scrollX)) {
                page = child
            }
        }
        return page
    }

}
