/*
 * Gives a ViewPager2 a fixed list of BaseFragment instances by position.
 */
package com.aldevio.taobaoke.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.aldevio.taobaoke.base.BaseFragment

class FragmentStateAdapter(fragmentActivity: FragmentActivity, private val fragments: List<BaseFragment>) :
        androidx.viewpager2.adapter.FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance rather than creating a new fragment each time.
        return fragments[position]
    }
}
