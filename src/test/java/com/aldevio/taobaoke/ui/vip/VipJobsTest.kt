package com.aldevio.taobaoke.ui.vip

import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.mainOnTab
import com.aldevio.taobaoke.row
import com.aldevio.taobaoke.ui.mine.InviteActivity
import com.aldevio.taobaoke.user
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class VipJobsTest {

    /** [mobile] logged in last, with [fans] users invited by it (a member of the VIP tab has a team). */
    private fun member(mobile: String, vararg fans: String) {
        val fanUsers = fans.map { Jobs.user(it) }
        val me = Jobs.user(mobile)
        fanUsers.forEach { it.inviterId = me.id }
        Jobs.login(mobile)
    }

    @Test
    fun vipTabShowsTheTeamOfAMemberAndClaimsTheMonthlyDividend() {
        member("13830000300", "13830000301", "13830000302")
        val main = Jobs.mainOnTab(R.id.vipRb)
        Jobs.waitFor("the team header") { "共2人" in Jobs.texts(main) }
        assertTrue(Jobs.texts(main).containsAll(listOf("用户0300", "本月待抢分红奖池共1.00元", "商学院", "新手入门")))

        Jobs.withText(main.window.decorView, "抢分红").performClick()
        val bonus = Jobs.follow(main, ShareOutBonusActivity::class.java)
        Jobs.waitFor("the pool") { "1.00" in Jobs.texts(bonus) }
        assertTrue("${java.time.LocalDate.now().monthValue}月分红" in Jobs.texts(bonus))
        bonus.findViewById<android.view.View>(R.id.snatchShareOutBonus).performClick()
        Jobs.waitFor("the dividend dialog") { Jobs.popup()?.let { "1.00" in Jobs.texts(it).joinToString() } == true }
        assertEquals("1.00", BackendServer.state.userByMobile("13830000300")!!.balance.toPlainString())

        Thread.sleep(1100)
        bonus.findViewById<android.view.View>(R.id.snatchShareOutBonus).performClick()
        Jobs.waitFor("the refusal") { Jobs.popup()?.let { "暂无可领取的分红" in Jobs.texts(it) } == true }
    }

    @Test
    fun aUserWithoutTeamIsGuidedToBecomeVipAndCannotClaimTheDividend() {
        member("13830000303")
        val main = Jobs.mainOnTab(R.id.vipRb)
        Jobs.waitFor("the invite header") { "邀请记录" in Jobs.texts(main) }
        Jobs.withText(main.window.decorView, "抢分红").performClick()
        assertEquals("开通600生活vip，才能参与分红哦", Jobs.toast())

        Jobs.withText(main.window.decorView, "邀请记录").performClick()
        val guide = Jobs.follow(main, OpenVipGuideActivity::class.java)
        Jobs.waitFor("the guide") { "用户0303" in Jobs.texts(guide) }
        guide.findViewById<android.view.View>(R.id.inviteBtn).performClick()
        Jobs.follow(guide, InviteActivity::class.java)
    }

    @Test
    fun studyingACollegeLessonFromTheCourseTaskEarnsCoins() {
        member("13830000304")
        SavedData.getInstance().task = "course"
        val main = Jobs.mainOnTab(R.id.vipRb)
        Jobs.waitFor("the college") { "分享技巧" in Jobs.texts(main) }
        val vip = main.supportFragmentManager.fragments.filterIsInstance<VipFragment>().single().requireView()
        Jobs.row(vip.findViewById(R.id.recyclerView), "分享技巧").performClick()
        val college = Jobs.follow(main, CollegeImageActivity::class.java)
        Jobs.waitFor("the task reward") { Jobs.toast() == "完成一次学院学习，您的金币增加了" }
        assertEquals(10, BackendServer.state.userByMobile("13830000304")!!.coin)
        assertFalse(college.isFinishing)
    }
}
