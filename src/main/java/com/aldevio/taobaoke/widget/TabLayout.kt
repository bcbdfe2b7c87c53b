/*
 * Extends the Material TabLayout so titles can come from an array, with extra spacing between
 * tabs. setTabMargin only stores the value, and setupWithViewPager applies it, so the margin must
 * be set before setup.
 */
package com.aldevio.taobaoke.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

/**
 * 与ViewPager联动的标签栏，标题按页序给出
 */
class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.google.android.material.tabs.TabLayout(context, attrs, defStyleAttr) {

    private var tabMargin = 0

    /**
     * 标签之间的间距(px)，在setupWithViewPager时生效
     */
    fun setTabMargin(tabMargin: Int) {
        this.tabMargin = tabMargin
    }

    /**
     * 同TabLayout.MODE_SCROLLABLE、MODE_FIXED
     */
    fun setTabLayoutMode(mode: Int) {
        tabMode = mode
    }

    fun setupWithViewPager(titles: Array<String>, viewPager: ViewPager) {
        setupWithViewPager(viewPager)
        // Titles are matched to tabs by index; a title beyond the tab count finds no tab and is
        // skipped.
        titles.forEachIndexed { index, title -> getTabAt(index)?.text = title }
        val tabStrip = getChildAt(0) as? ViewGroup ?: return
        // Starting at 1 leaves the first tab without a leading margin, so the spacing appears only
        // between tabs.
        for (i in 1 until tabStrip.childCount) {
            (tabStrip.getChildAt(i).layoutParams as? MarginLayoutParams)?.marginStart = tabMargin
        }
        tabStrip.requestLayout()
    }
}
