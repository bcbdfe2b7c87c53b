/*
 * Hosts four tab fragments in a ViewPager2 with swiping turned off, so pages change only through a
 * RadioGroup whose button ids line up by position with the fragment list. initView wires the
 * group's listener to the pager, sets the adapter and then registers push tags for the stored user
 * id. jumpFragment lets other code pick a tab by fragment class by checking the matching button,
 * which fires the same listener. onNewIntent marks the saved user when the intent carries the
 * buyInviteCode flag.
 */
package com.aldevio.taobaoke.ui.main

import android.content.Intent
import android.widget.RadioGroup
import androidx.viewpager2.widget.ViewPager2
import com.aldevio.taobaoke.JPush.TagAliasOperatorHelper
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentStateAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseFragment
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.ui.index.IndexFragment
import com.aldevio.taobaoke.ui.life.LifeFragment
import com.aldevio.taobaoke.ui.mine.MineFragment
import com.aldevio.taobaoke.ui.vip.VipFragment
import com.aldevio.taobaoke.util.SavedData

@ContentView(R.layout.activity_main)
class MainActivity : BaseActivity() {

    /**
     * Order must match rbIdResArray: the fragment at index i belongs to the button at index i.
     */
    private val fragments = mutableListOf<MvpFragment<*>>(
        IndexFragment(),
        VipFragment(),
        LifeFragment(),
        MineFragment()
    )

    private val rbIdResArray = arrayOf(
        R.id.indexRb,
        R.id.vipRb,
        R.id.lifeRb,
        R.id.mineRb
    )

    override fun initView() {
        config {
            darkFont = true
        }
        // The checked button's position in rbIdResArray becomes the page index, with no scroll
        // animation.
        findViewById<RadioGroup>(R.id.mainRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(
                rbIdResArray.indexOf(checkedId), false
            )
        }
        // The limit counts pages on each side of the current one, so with four fragments every
        // page stays created.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = fragments.size
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).adapter = FragmentStateAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false // viewPager子页面禁止左右滑动

        connectJPush()
    }

    /**
     *  以用户ID作为别名和标签注册极光推送
     */
    private fun connectJPush() {
        val userId = SavedData.instance.userId
        if (!userId.isNullOrEmpty()) {
            val helper = TagAliasOperatorHelper.getInstance()
            val bean = TagAliasOperatorHelper.TagAliasBean()
            // The user id is the only tag, and it is also parsed with toInt for the numeric
            // argument, so it must be all digits or toInt throws.
            bean.action = 2
            bean.tags = setOf(userId)
            helper.handleAction(MyApp.instance, userId.toInt(), bean)
        }
    }

    fun <T : BaseFragment> jumpFragment(fragClass: Class<T>) {
        // This compares exact runtime classes, so a subclass of fragClass does not match, and with
        // no match the tab stays as it is.
        val index = fragments.indexOfFirst { it.javaClass == fragClass }
        if (index != -1) {
            // Checking the button fires the listener set in initView, which moves the pager, so
            // button state and page stay in step.
            findViewById<RadioGroup>(R.id.mainRadioGroup).check(rbIdResArray[index])
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only an explicit true extra sets the flag; a null intent or a missing extra leaves it
        // unchanged, and nothing here resets it to false.
        if (intent?.getBooleanExtra("buyInviteCode", false) == true) {  //已购买邀请码，更新用户标识
            SavedData.instance.hasHigherLevel = true
        }
    }
}
