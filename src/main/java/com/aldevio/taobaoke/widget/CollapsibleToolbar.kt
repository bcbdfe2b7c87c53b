/*
 * Ties the collapse offset of the AppBarLayout above this view to the progress of its MotionLayout
 * transition.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.motion.widget.MotionLayout

import com.google.android.material.appbar.AppBarLayout

//可折叠工具栏，根据 AppBarLayout 的滚动偏移控制 MotionLayout 的动画进度
class CollapsibleToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr), AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so
        // progress goes from 0 to 1; for example, an offset of -150 with a range of 300 gives 0.5.
        setProgress(-verticalOffset / appBarLayout!!.totalScrollRange.toFloat())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the grandparent is checked; if it is not an AppBarLayout, no listener is added and
        // progress never follows scrolling.
        val appBarLayout = parent.parent as? AppBarLayout
        appBarLayout?.addOnOffsetChangedListener(this)
    }

}
