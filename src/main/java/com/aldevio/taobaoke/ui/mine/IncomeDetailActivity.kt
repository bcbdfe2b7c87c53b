/*
 * Shows income details in two tabs, personal and team. Each tab is the same fragment type, created
 * with a "type" argument of 0 or 1. The tab titles and fragments are built from one list, so tab i
 * always drives page i. The page named by the "currentPos" extra opens first. The title-bar icon
 * opens a year-and-month picker. The picked date goes to the fragment on the current page.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TabLayout
import com.aldevio.taobaoke.widget.TitleBar
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Description: 收益明细
 *
 */
@ContentView(R.layout.activity_income_detail)
class IncomeDetailActivity : BaseActivity() {

    /**
     * 当前选中的fragment
     */
    private val currentPos by lazy { intent.getIntExtra("currentPos", 0) }

    override fun initView() {
        config {
            darkFont = true
        }

        TitleBar.getTitleBar(this, "收益明细")
            .setStatusColor(Color.TRANSPARENT)

        //退出
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        //选时间
        findViewById<ImageView>(R.id.rightImage).singleClick {
            showTimePickerDialog()
        }

        val tabs = mutableListOf(
            "个人收益" to 0,
            "团队收益" to 1
        )

        SavedData.instance.isVip

        // The fragments are created by reflection, so IncomeDetailFragment needs a no-argument
        // constructor. Each fragment reads its tab through the "type" argument.
        val fragments = tabs.map {
            val bundle = bundleOf("type" to it.second)
            return@map IncomeDetailFragment::class.java.newInstance().apply {
                arguments = bundle
            }
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = FragmentAdapter(supportFragmentManager, fragments)
        }

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
            tabs.map { it.first }.toTypedArray(),
            viewPager
        )

        // Jumps to the requested tab without animation. ViewPager clamps an index outside the two
        // pages.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(currentPos, false)
    }

    /**
     * 选择时间
     */
    fun showTimePickerDialog() {
        // The fragment for the current page is taken from the adapter. The method returns without
        // a picker when the adapter is not a FragmentAdapter or the page is not an
        // IncomeDetailFragment.
        val currentFragment =
            findViewById<ViewPager>(R.id.viewPager).adapter.let {
                if (it is FragmentAdapter) {
                    it.getItem(findViewById<ViewPager>(R.id.viewPager).currentItem)
                } else {
                    null
                }
            } ?: return
        if (currentFragment !is IncomeDetailFragment) return

        val nowDate = Calendar.getInstance()
        // The earliest date the user can pick is the stored registration time, and the latest is
        // now.
        val startDate = Calendar.getInstance().apply {
            timeInMillis = SavedData.instance.registerTime
        }
        // Only the year and month wheels are enabled. The picker opens on the fragment's
        // selectedTime, and a confirmed date is passed to that fragment's onDateSelected.
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            currentFragment.onDateSelected(date)
        }).setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setTitleText("请选择时间")
            .setTitleSize(16)
            .setTitleColor(Color.parseColor("#ff333333"))
            .setOutSideCancelable(true)// 点击屏幕，点在控件外部范围时，是否取消显示
            .setCancelColor(Color.parseColor("#FF333333"))
            .setSubmitColor(Color.parseColor("#FFB30000"))
            .setSubCalSize(15)
            .setDividerColor(CommonUtil.getColor(R.color.dividerCor))
            .setContentTextSize(14)
            .isCyclic(false)// 是否循环滚动
            .setDate(currentFragment.selectedTime)
            .setRangDate(startDate, nowDate)// 起始终止年月日设定
            .build()
            .show()
    }

}
