/*
 * Pager adapter for a fixed two-page guide that inflates a separate layout for each page. Each
 * page's view serves as its own key object, so adding, matching and removing pages all work on
 * that one view.
 */
package com.aldevio.taobaoke.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.aldevio.taobaoke.R

class GuidePageAdapter : PagerAdapter() {
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.item_list_guide_page_one else R.layout.item_list_guide_page_two, parent, false)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The position doubles as viewType: 0 inflates page one, and 1 (or any other value)
        // inflates page two.
        onCreateViewHolder(container, position).apply {
            container.addView(this)
            return this
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the view itself, so a reference comparison is
        // enough.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    /**
     * Fixed at two, which matches the two layouts that onCreateViewHolder can choose.
     */
    override fun getCount() = 2
}
