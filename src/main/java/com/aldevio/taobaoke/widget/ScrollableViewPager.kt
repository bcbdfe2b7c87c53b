/*
 * Lets a ViewPager jump across several pages while animating only the last page, and lets callers
 * turn swiping off. The init block swaps ViewPager's private mScroller for a ViewPagerScroller
 * through reflection. setCurrentItem then sets distances and the isMultiplePages flag on that
 * scroller before calling the superclass, whose startScroll call reads them. A Handler clears
 * isScrolling once the scroll duration has passed.
 */
package com.aldevio.taobaoke.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

import com.aldevio.taobaoke.application.MyApp

class ScrollableViewPager @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null
) : ViewPager(context, attributeSet) {
    /**
     * While false, both touch handlers return false without reaching the superclass, so swipes are
     * ignored.
     */
    var scrollable = false
    var isMultipleColor = false

    private var scroller: ViewPagerScroller = ViewPagerScroller(context)

    init {
        try {
            //用自定义的ViewPagerScroller替换ViewPager的mScroller
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true

            // If the field is missing or inaccessible, the stack trace is printed and the pager
            // keeps its own scroller, so the multi-page settings have no effect.
            field.set(this, scroller)

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val diffPage = item - currentItem
        // The smoothScroll argument is only consulted when isMultipleColor is false.
        if (isMultipleColor) {
            //直接跳转，不做滚动动画
            super.setCurrentItem(item, false)
        } else {
            if (!smoothScroll) {
                super.setCurrentItem(item, false)
                return
            }
            if (diffPage > 1) {
                // A multi-page request that arrives while an earlier one is still within its
                // scrollTime window jumps without animation.
                if (scroller.isScrolling) {
                    super.setCurrentItem(item, false)
                    return
                }
                //设置需要瞬间移动的X轴距离
                scroller.noAnimScrollX = (diffPage - 1) * MyApp.screenWidth
                scroller.animScrollX = MyApp.screenWidth

                //在这个方法里面如果是两个页面以上滚动，让animScrollX = screenWidth
                scroller.isMultiplePages = true

                //主要代码
                super.setCurrentItem(item, true)

                // Cleared right after the call, so only a startScroll issued during this
                // setCurrentItem uses the shifted start.
                scroller.isMultiplePages = false
            } else if (diffPage < -1) {
                if (scroller.isScrolling) {
                    super.setCurrentItem(item, false)
                    return
                }
                scroller.noAnimScrollX = (diffPage + 1) * MyApp.screenWidth
                scroller.animScrollX = -MyApp.screenWidth
                scroller.isMultiplePages = true

                //主要代码
                super.setCurrentItem(item, true)

                scroller.isMultiplePages = false
            } else {
                scroller.isMultiplePages = false
                super.setCurrentItem(item, true)
            }
        }


    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            scroller.isScrolling = false
        }
    }

    /**
     * 跨多页切换时先瞬间移动，再只对最后一页做滚动动画
     */
    inner class ViewPagerScroller(context: Context?) : Scroller(context) {

        var animScrollX = 0  //带动画滚动的距离
        var noAnimScrollX = 0
        var scrollTime = 550//滚动时长
        var isScrolling = false
        var isMultiplePages = false

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            if (isMultiplePages) {
                isScrolling = true
                //根据我们设置的两屏移动距离来滚动
                super.startScroll(startX + noAnimScrollX, startY, animScrollX, dy, scrollTime)
                handler.sendMessageDelayed(handler.obtainMessage(), scrollTime.toLong())
            } else {
                super.startScroll(startX, startY, dx, dy, scrollTime)
            }
        }

    }
}
