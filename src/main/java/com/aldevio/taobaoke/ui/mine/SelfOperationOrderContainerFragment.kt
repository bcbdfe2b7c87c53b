/*
 * Builds a five-tab order screen: each tab title is paired with a status code, and each code
 * becomes the argument of its own SelfOperationOrderFragment. The fragments go into a ViewPager
 * through FragmentAdapter, and the TabLayout is then bound to that pager with the matching titles.
 */
package com.aldevio.taobaoke.ui.mine

import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.BaseFragment
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.TabLayout

@ContentView(R.layout.fragment_order_fragment_cotnainer)
class SelfOperationOrderContainerFragment : BaseFragment() {

    /**
     * Cleared and refilled on each initView call.
     */
    private val fragments = arrayListOf<SelfOperationOrderFragment>()

    override fun initView() {
        // tab title to order status filter
        val titles = listOf("全部" to "", "待发货" to "2", "已发货" to "3", "已完成" to "4", "退款/售后" to "5")
        // Without this clear, a second initView call would append five more pages to the list.
        fragments.clear()
        titles.forEach {
            // Each page reads its filter from the "status" key; for example, the 已发货 tab gets "3".
            val pos = bundleOf("status" to it.second)
            // Reflective creation needs a public no-argument constructor.
            val fragment = SelfOperationOrderFragment::class.java.newInstance()
            fragment.arguments = pos
            fragments.add(fragment)
        }

        getView()!!.findViewById<TabLayout>(R.id.tabLayout)!!.setTabLayoutMode(1)
        // 15dp converted to pixels; a null attachAty throws here.
        getView()!!.findViewById<TabLayout>(R.id.tabLayout)!!
                .setTabMargin(DimenUtils.dip2px(attachAty!!, 15f))
        getView()!!.findViewById<ViewPager>(R.id.viewPager)!!.adapter =
                FragmentAdapter(childFragmentManager, fragments)

        // The labels come from the same list as the fragments, so tab i always labels page i.
        val orderTabs = titles.map { it.first }.toTypedArray()
        getView()!!.findViewById<TabLayout>(R.id.tabLayout)!!
                .setupWithViewPager(
                        orderTabs,
                        getView()!!.findViewById<ViewPager>(R.id.viewPager)!!)
    }
}
