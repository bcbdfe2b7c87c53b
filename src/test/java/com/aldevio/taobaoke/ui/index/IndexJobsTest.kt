/*
 * Opens MainActivity after logging in and drives the home page: the goods feed and its tabs,
 * search with hot words, suggestions and history, messages, the module buttons, and a channel
 * page. The home helper sets hasShowAgreement and logs in before opening MainActivity, then waits
 * for a module label as the sign that the home modules have loaded. Outcomes are read from the
 * texts shown, from the activities started, which Jobs.follow takes in order, from the popups and
 * toasts, and from BackendServer's user state. The fixed 360 by 720 dp screen decides which views
 * count as shown for the text lookups.
 */
package com.aldevio.taobaoke.ui.index

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.tap
import com.aldevio.taobaoke.ui.index.eleme.ElemeActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.ui.usual.WebActivity
import com.aldevio.taobaoke.util.SavedData
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class IndexJobsTest {

    private fun home(mobile: String): MainActivity {
        // hasShowAgreement is set before MainActivity opens, so it is already in place when the
        // screen starts.
        SavedData.getInstance().hasShowAgreement = true
        Jobs.login(mobile)
        val main = Jobs.open(MainActivity::class.java)
        Jobs.waitFor("the home modules") { Jobs.shows(main, "京东") }
        return main
    }

    @Test
    fun homeShowsModulesAndTheGoodsFeedAndAGoodsOpensItsDetail() {
        val main = home("13820000200")
        // The home fragment is looked up among MainActivity's fragments, and its goods feeds are
        // looked up among its child fragments.
        val index = main.supportFragmentManager.fragments.first { it is IndexFragment }
        // feed looks the fragments up again on each call, so a feed that exists only after its tab
        // is tapped, such as index 2, is still found.
        fun feed(i: Int) = index.childFragmentManager.fragments.filterIsInstance<IndexBottomFragment>()[i]
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Jobs.waitFor("the goods feed") { Jobs.shows(feed(0), "纯棉短袖T恤女宽松百搭上衣") }
        Jobs.tap(main.window.decorView, "实惠")
        Jobs.waitFor("the cheap goods") { Jobs.shows(feed(2), "螺蛳粉330g*5袋广西柳州特产") }
        // The goods from the first feed is absent from the cheap feed, so each tab lists its own
        // goods.
        assertTrue(!Jobs.shows(feed(2), "男士休闲夹克春秋款外套"))
        Jobs.tap(feed(2), "螺蛳粉330g*5袋广西柳州特产")
        val detail = Jobs.follow(main, GoodsDetailActivity::class.java)
        Jobs.waitFor("the detail") { Jobs.shows(detail, "省 ¥") }
        assertTrue(Jobs.shows(detail, "螺蛳粉330g*5袋广西柳州特产"))
    }

    @Test
    fun searchFromTheHomeBarShowsEachPlatformsResultsAndKeepsTheHistory() {
        val main = home("13820000201")
        Jobs.tap(main.window.decorView, "搜索商品名称或粘贴宝贝标题")
        val record = Jobs.follow(main, SearchRecordActivity::class.java)
        Jobs.waitFor("the hot words") { Jobs.shows(record, "坚果") }
        record.findViewById<android.widget.EditText>(R.id.keywordInput).setText("保温杯")
        // Typing alone brings the suggestions up, without pressing search.
        Jobs.waitFor("the suggestions") { Jobs.shows(record, "百亿补贴 保温杯316不锈钢大容量") }
        Jobs.tap(record.window.decorView, "坚果")
        val search = Jobs.follow(record, SearchActivity::class.java)
        Jobs.waitFor("the results") { Jobs.shows(search, "坚果礼盒每日坚果30包混合果仁") }
        // After the search, the record screen shows the word twice, once as a hot word and once in
        // the history.
        Jobs.waitFor("the history") { Jobs.texts(record).count { it == "坚果" } == 2 }
    }

    @Test
    fun messagesShowTheUnreadCountAndATapMarksOneRead() {
        val main = home("13820000202")
        Jobs.tap(main.window.decorView, "消息")
        val messages = Jobs.follow(main, MessageActivity::class.java)
        // The header reports two unread messages for this user.
        Jobs.waitFor("the counts") { Jobs.shows(messages, "您有2条新的消息待查看") }
        messages.findViewById<View>(R.id.systemMessageBcl).performClick()
        val list = Jobs.follow(messages, MessageListActivity::class.java)
        Jobs.waitFor("the list") { Jobs.shows(list, "2024-10-08 09:00:00") }
        Jobs.tap(list.window.decorView, "系统消息")
        // Opening the system message marks only "s1" as read on the server.
        Jobs.waitFor("the read mark") { BackendServer.state.userByMobile("13820000202")!!.readMessages == setOf("s1") }
        assertTrue(Jobs.shows(list, "新人专享福利已上线，快去首页看看吧。"))
    }

    @Test
    fun fliggyModuleAsksForTaobaoAuthorisationThenGoesToTaobao() {
        val main = home("13820000203")
        Jobs.tap(main.window.decorView, "飞猪")
        Jobs.waitFor("the authorisation page") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(AlibcWebActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // The token saved at login is the one the server authorises here.
        BackendServer.state.taobaoAuthPage(SavedData.getInstance().token)
        Thread.sleep(1100)
        Jobs.tap(main.window.decorView, "飞猪")
        // The jump dialog is recognised by its slogan text, not merely by a popup being shown.
        Jobs.waitFor("the jump dialog") { Jobs.popup()?.let { Jobs.shows(it, "世界那么大，出发吧～") } == true }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("操作失败，请稍后再试", Jobs.toast())
        // The pause also comes before the tap on another module, not only before repeating the
        // same one.
        Thread.sleep(1100)
        Jobs.tap(main.window.decorView, "饿了么")
        Jobs.waitFor("the Ele.me page") { shadowOf(main).peekNextStartedActivity() != null }
        Jobs.follow(main, ElemeActivity::class.java)
    }

    @Test
    fun rechargeModuleOpensItsPageAndReportsTheSpendTaskAndEarnModuleOpensTheLifeTab() {
        val main = home("13820000204")
        Jobs.tap(main.window.decorView, "话费充值")
        val web = Jobs.follow(main, WebActivity::class.java)
        // The recharge page's URL is built from the server's base URL and the path
        // api/common/recharge.
        assertEquals(BackendServer.baseUrl + "api/common/recharge", web.intent.getStringExtra("url"))
        // The spend task shows up as a task key ending in ":spend".
        Jobs.waitFor("the task") { BackendServer.state.userByMobile("13820000204")!!.taskCounts.keys.any { it.endsWith(":spend") } }
        Jobs.tap(main.window.decorView, "天天赚钱")
        // This module starts no activity: it switches MainActivity's radio group to the life tab.
        assertEquals(R.id.lifeRb, main.findViewById<android.widget.RadioGroup>(R.id.mainRadioGroup).checkedRadioButtonId)
    }

    @Test
    fun taobaoChannelListsGoodsByCategory() {
        val main = home("13820000205")
        Jobs.tap(main.window.decorView, "淘宝")
        val channel = Jobs.follow(main, AliActivity::class.java)
        Jobs.waitFor("the women's wear") { Jobs.shows(channel, "纯棉短袖T恤女宽松百搭上衣") }
        // The channel opens on women's wear, so food goods appear only after the food category is
        // tapped.
        assertTrue(!Jobs.shows(channel, "坚果礼盒每日坚果30包混合果仁"))
        Jobs.tap(channel.window.decorView, "美食")
        Jobs.waitFor("the food") { Jobs.shows(channel, "坚果礼盒每日坚果30包混合果仁") }
        Jobs.tap(channel.window.decorView, "坚果礼盒每日坚果30包混合果仁")
        Jobs.follow(channel, GoodsDetailActivity::class.java)
    }

    @Test
    fun searchIgnoresABlankKeywordAndClearsItsHistory() {
        Jobs.login("13820000206")
        val record = Jobs.open(SearchRecordActivity::class.java)
        record.findViewById<View>(R.id.searchBtn).performClick()
        // With a blank keyword, search starts nothing.
        assertEquals(null, shadowOf(record).nextStartedActivity)
        record.findViewById<android.widget.EditText>(R.id.keywordInput).setText("耳机")
        Thread.sleep(1100)
        record.findViewById<View>(R.id.searchBtn).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(record).nextStartedActivity.component?.className)
        val history = record.findViewById<View>(R.id.recordGroup)
        Jobs.waitFor("the history") { history.isShown }
        record.findViewById<View>(R.id.clearRecordBtn).performClick()
        // Clearing hides the history group that the search made visible.
        Jobs.waitFor("the cleared history") { !history.isShown }
    }
}
