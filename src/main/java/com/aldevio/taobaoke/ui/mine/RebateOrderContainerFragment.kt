/*
 * Builds four RebateOrderFragment pages, each given a status argument from one to four, and shows
 * them in a ViewPager whose tabs carry the same four titles. getCurrentOrderFragment relies on the
 * page list and the pager keeping the same order.
 */
package com.aldevio.taobaoke.ui.mine

import androidx.core.os.bundleOf
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.BaseFragment
import com.aldevio.taobaoke.inject.ContentView
import kotlinx.android.synthetic.main.fragment_order_fragment_cotnainer.*

/**
 * @describe 订单容器
 */
@ContentView(R.layout.fragment_order_fragment_cotnainer)
class RebateOrderContainerFragment : BaseFragment() {

    private val fragments = mutableListOf<RebateOrderFragment>()

    var currentPlatformType = "0"

    override fun initView() {
        listOf(
            Pair("全部", "1"),
            Pair("待结算", "2"),
            Pair("已到账", "3"),
            Pair("已失效", "4")
        ).forEach {
            fragments.add(
                RebateOrderFragment::class.java.newInstance().apply {
                    arguments = bundleOf(
                        "status" to it.second
                    )
                }
            )
        }

        viewPager.adapter =
            FragmentAdapter(childFragmentManager, fragments)

        // These titles must stay in the same order as the list above, or tabs would label the
        // wrong pages.
        tabLayout.setupWithViewPager(
            listOf(
                Pair("全部", "1"),
                Pair("待结算", "2"),
                Pair("已到账", "3"),
                Pair("已失效", "4")
            ).map { it -> it.first }.toTypedArray(), viewPager
        )

    }

    fun getCurrentOrderFragment(): RebateOrderFragment {
        // The pager position indexes the list directly, so this works only after initView has
        // filled it.
        return fragments[viewPager.currentItem]
    }
}
