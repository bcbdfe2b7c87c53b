/*
 * Fragment whose only setup styles the title bar from its layout: white title text, an empty left
 * text, a right icon with the white "我的任务" text, a transparent background and the status bar
 * colour.
 */
package com.aldevio.taobaoke.ui.make_money

import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseFragment
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.widget.TitleBar

@ContentView(R.layout.fragment_make_money)
class MakeMoneyFragment : BaseFragment() {

    override fun initView() {
        // requireView throws if no view exists yet, so initView must run after the fragment's view
        // is created.
        TitleBar.getTitleBar(requireView().findViewById<View>(R.id.titleBar), "趣赚钱").setTitleTextColor(Color.WHITE)
            .setLeftText("").setRightText("", R.mipmap.ic_make_money_everyday_task, 5)
            .setRightText("我的任务", Color.WHITE).setTitleBackgroundColor(Color.TRANSPARENT).setStatusColor()
    }
}
