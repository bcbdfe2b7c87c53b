/*
 * Exercises the main screen's Life tab against the in-process backend: daily clock-in with its
 * doubled reward, exchanging coins for balance, the lucky wheel, and the task lists. Each test
 * starts through lifeTab, which seeds the backend user's coins before login and waits for the
 * tab's data. The tests then check the backend user's figures and, where they match, the locally
 * saved coin count.
 */
package com.aldevio.taobaoke.ui.life

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.mainOnTab
import com.aldevio.taobaoke.row
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.user
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class LifeJobsTest {

    /** The Life tab of [mobile], logged in with [coin] coins, once its data came back. */
    private fun lifeTab(mobile: String, coin: Int = 0): Pair<MainActivity, View> {
        // Coins are set on the backend user before login, so the tab's first load already sees
        // them.
        Jobs.user(mobile).coin = coin
        Jobs.login(mobile)
        val main = Jobs.mainOnTab(R.id.lifeRb)
        val life = main.supportFragmentManager.fragments.filterIsInstance<LifeFragment>().single().requireView()
        // A label from the exchange rules is taken as the sign that the tab's data has arrived.
        Jobs.waitFor("the life data") { "需金币100" in Jobs.texts(life) }
        return main to life
    }

    @Test
    fun lifeTabShowsCoinsAndClocksInOncePerDay() {
        val (_, life) = lifeTab("13830000310", coin = 5)
        Jobs.waitFor("the coins and tasks") { Jobs.texts(life).containsAll(listOf("5", "签到赚金币，连签有额外奖励", "需金币450", "每日任务", "学习课程")) }

        life.findViewById<View>(R.id.clockInBtn).performClick()
        Jobs.waitFor("the reward dialog") { Jobs.popup() != null && "已连签1天，连签有额外奖励" in Jobs.texts(life) }
        val me = BackendServer.state.userByMobile("13830000310")!!
        // The reward is read back from the backend rather than predicted, because the test only
        // bounds it to 10..30.
        val reward = me.coin - 5
        assertTrue(reward in 10..30)
        Jobs.popup()!!.findViewById<View>(R.id.doubleCoinBtn).performClick()
        // Doubling adds the reward a second time; with a reward of 15, the backend goes from 5 to
        // 35, and the saved coins must match.
        Jobs.waitFor("the doubled coins") { me.coin == 5 + 2 * reward && SavedData.getInstance().coin == me.coin }
        val coin = me.coin

        Thread.sleep(1100)
        life.findViewById<View>(R.id.clockInBtn).performClick()
        // A second clock-in on the same day is refused and, as checked next, leaves the backend
        // coins unchanged.
        Jobs.waitFor("the refusal") { Jobs.toast() == "今天已经签到过了" }
        assertEquals(coin, BackendServer.state.userByMobile("13830000310")!!.coin)
    }

    @Test
    fun coinsAreExchangedForCashOnlyWhenThereAreEnough() {
        val (main, life) = lifeTab("13830000311", coin = 500)
        life.findViewById<View>(R.id.exchangeBtn).performClick()
        val rules = Jobs.popup()!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Idling the main looper lets the rules list lay out its rows before one is looked up.
        ShadowLooper.idleMainLooper()
        Jobs.row(rules, "需金币100").findViewById<View>(R.id.cell).performClick()
        Jobs.waitFor("the exchange") { Jobs.toast() == "兑换成功，1元已存入余额" }
        val me = BackendServer.state.userByMobile("13830000311")!!
        // The 100-coin rule takes 500 down to 400 and credits 1 yuan, stored as 1.00 in the
        // balance.
        assertEquals(400, me.coin)
        assertEquals("1.00", me.balance.toPlainString())
        Jobs.waitFor("the coins left") { SavedData.getInstance().coin == 400 }

        Jobs.row(rules, "需金币850").findViewById<View>(R.id.cell).performClick()
        Jobs.waitFor("the refusal") { Jobs.toast() == "金币不足" }
        assertEquals(400, me.coin)
        // After the refused 850-coin exchange, the main screen's radio group must still be shown.
        assertTrue(main.findViewById<View>(R.id.mainRadioGroup).isShown)
    }

    @Test
    fun theLuckyWheelSpinsThroughTheServerForItsCost() {
        val (_, life) = lifeTab("13830000312", coin = 30)
        // The wheel dialog counts as ready only once it has a start button, so the click is
        // retried with a one-second pause each round.
        Jobs.waitFor("the prize images") {
            Thread.sleep(1000)
            life.findViewById<View>(R.id.rotateWheel).performClick()
            Jobs.popup()?.findViewById<View>(R.id.startGame) != null
        }
        val wheel = Jobs.popup()!!
        assertTrue("每次抽奖消耗20金币" in Jobs.texts(wheel).joinToString())
        wheel.findViewById<View>(R.id.startGame).performClick()
        // One spin costs 20, taking the seeded 30 down to 10.
        Jobs.waitFor("the spin") { BackendServer.state.userByMobile("13830000312")!!.coin == 10 }
        Jobs.waitFor("the coins left") { SavedData.getInstance().coin == 10 }

        // Runs the main-looper tasks due within the next 10 seconds before the wheel is spun
        // again.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        Thread.sleep(1100)
        wheel.findViewById<View>(R.id.startGame).performClick()
        assertEquals("金币不足，无法抽奖", Jobs.toast())
        assertEquals(10, BackendServer.state.userByMobile("13830000312")!!.coin)
    }

    @Test
    fun tasksAreDoneOrLeadToTheirScreens() {
        val (main, life) = lifeTab("13830000313")
        val lifeFragment = main.supportFragmentManager.fragments.filterIsInstance<LifeFragment>().single()
        // The novice and everyday lists are two TaskFragment children, told apart by their type
        // field.
        val novice = lifeFragment.childFragmentManager.fragments.filterIsInstance<TaskFragment>().single { it.type == "novice" }
        life.findViewById<View>(R.id.noviceTaskRb).performClick()
        val list = novice.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Jobs.waitFor("the novice tasks") { "打开消息通知" in Jobs.texts(list) }

        Jobs.row(list, "打开消息通知").findViewById<View>(R.id.complete).performClick()
        Jobs.waitFor("the task done") { "已完成" in Jobs.texts(Jobs.row(list, "打开消息通知")) }
        // Starting from zero coins, finishing this task leaves the backend user at 30.
        assertEquals(30, BackendServer.state.userByMobile("13830000313")!!.coin)

        Jobs.row(list, "绑定微信").findViewById<View>(R.id.complete).performClick()
        assertEquals("请您使用微信登录应用，赚取该任务金币", Jobs.toast())

        val everyday = lifeFragment.childFragmentManager.fragments.filterIsInstance<TaskFragment>().single { it.type == "everyday" }
        val daily = everyday.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        life.findViewById<View>(R.id.everydayTaskRb).performClick()
        Jobs.waitFor("the daily tasks") { "学习课程" in Jobs.texts(daily) }
        Jobs.row(daily, "学习课程").findViewById<View>(R.id.complete).performClick()
        // The course task switches the main pager to page 1 and stores course as the pending task
        // in saved data.
        assertEquals(1, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals("course", SavedData.getInstance().task)

        novice.requireView().findViewById<View>(R.id.more).performClick()
        Jobs.row(Jobs.popup()!!.findViewById(R.id.recyclerView), "购买一次自营商品").findViewById<View>(R.id.complete).performClick()
        Jobs.follow(main, ExchangeCenterActivity::class.java)
    }
}
