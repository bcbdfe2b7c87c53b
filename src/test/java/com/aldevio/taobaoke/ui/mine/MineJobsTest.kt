/*
 * Covers the Mine tab and the screens it leads to: income and its ranking, withdrawal and top-up,
 * team, invite, footprints, collections, static pages, the FAQ, the training image, settings and
 * the bill. Tests log in through me and change the backend User it returns directly. They then
 * open a screen and wait for its texts. Some tests seed data through the app's own MineModel and
 * LifeModel instead of the UI.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.waitShown
import com.aldevio.taobaoke.row
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.tap
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.backend.User
import com.aldevio.taobaoke.backend.now
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.ui.life.BillActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.SavedData
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/** The Mine tab's jobs and the bill, each from the screen the Mine tab opens. */
@RunWith(AppTestRunner::class)
class MineJobsTest {

    /**
     * A getter, so each use reads BackendServer.state afresh.
     */
    private val s get() = BackendServer.state

    /**
     * Logs in, then returns the backend's own User record for that number; the tests edit this
     * record in place.
     */
    private fun me(mobile: String): User = Jobs.login(mobile).let { s.userByMobile(mobile)!! }


    @Test
    fun incomeShowsTheFiguresAndTheMonthsOrdersInTheDetails() {
        val u = me("13840000400")
        // deepCopy leaves the shared platform order untouched while the copy is stamped with the
        // current creation time.
        u.rebateOrders.add(s.platformOrders[1].deepCopy().apply { addProperty("tk_create_time", now()) })
        val fan = me("13840000403").apply { inviterId = u.id }
        fan.rebateOrders.add(s.platformOrders[2].deepCopy().apply { addProperty("tk_create_time", now()) })
        // me logged in as the fan last, so the inviter must log in again before the screens open.
        Jobs.login("13840000400")
        val income = Jobs.open(IncomeActivity::class.java)
        Jobs.waitShown(income, "累计收益(元)", "账户余额（元）：0.00", "4.79")
        income.findViewById<TextView>(R.id.rightText).performClick()
        val detail = Jobs.follow(income, IncomeDetailActivity::class.java)
        Jobs.waitShown(detail, "个人收益", "+ ¥4.79", "2024100100002")
        // the team tab names the fan of each order
        Jobs.tap(detail.window.decorView, "团队收益")
        Jobs.waitShown(detail, fan.nickname)
    }

    @Test
    fun rankPutsTheTopEarnerFirstAndThreeFillThePodium() {
        val top = me("13840000405").apply { bonusTotal = BigDecimal("9999") }
        val ranked = listOf(me("13840000401"), me("13840000402"), top)
        // the ranking is of every user the backend holds: the other tests' users step aside meanwhile
        val all = LinkedHashMap(s.users)
        // retainAll on the values view removes the other users from the backend map itself.
        s.users.values.retainAll(ranked)
        try {
            val rank = Jobs.open(IncomeRankActivity::class.java)
            Jobs.waitFor("the podium") { rank.findViewById<TextView>(R.id.firstName).text == top.nickname }
            assertEquals("¥9999.00", rank.findViewById<TextView>(R.id.firstEarnings).text.toString())
            assertTrue(!Jobs.shows(rank, "暂时没有收益排行榜信息哟~"))
        } finally {
            s.users.putAll(all)
        }
    }

    @Test
    fun withdrawalGoesToTheBoundAlipayAndAPendingOneBlocksTheNext() {
        val u = me("13840000406").apply { balance = BigDecimal("50.00"); zfbName = "张三"; zfbNo = "13840000406" }
        var screen = Jobs.open(WithdrawalActivity::class.java)
        // The Alipay name appears masked down to its first character.
        Jobs.waitShown(screen, "可用余额：50.00元", "张*")
        screen.findViewById<TextView>(R.id.withdrawalBtn).performClick()
        assertEquals("请输入提现金额", Jobs.toast())
        Thread.sleep(1100)
        screen.findViewById<EditText>(R.id.withdrawalMoney).setText("20")
        screen.findViewById<TextView>(R.id.withdrawalBtn).performClick()
        // The request closes the screen; 20 of the 50.00 becomes one withdrawal record, leaving
        // 30.00.
        Jobs.waitFor("the withdrawal") { screen.isFinishing }
        assertEquals("20.00", u.withdrawals.single().money)
        assertEquals(BigDecimal("30.00"), u.balance)

        screen = Jobs.open(WithdrawalActivity::class.java)
        Jobs.waitShown(screen, "可用余额：30.00元")
        screen.findViewById<EditText>(R.id.withdrawalMoney).setText("5")
        screen.findViewById<TextView>(R.id.withdrawalBtn).performClick()
        // With the first withdrawal still pending, a second one of 5 brings up a processing dialog
        // and adds no record.
        Jobs.waitFor("the wait dialog") { Jobs.popup()?.let { Jobs.texts(it).any { t -> t.contains("正在处理中") } } == true }
        assertEquals(1, u.withdrawals.size)

        screen.findViewById<TextView>(R.id.rightText).performClick()
        val records = Jobs.follow(screen, WithdrawalRecordActivity::class.java)
        Jobs.waitShown(records, now("yyyy-MM"))
        // Records are grouped under month headers; expanding the current month's header shows the
        // 20.00 entry.
        records.findViewById<View>(R.id.headerCl).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Jobs.waitShown(records, "20.00")
    }

    @Test
    fun withdrawalWithoutAlipayAsksToBindIt() {
        me("13840000407").balance = BigDecimal("5.00")
        Jobs.open(WithdrawalActivity::class.java)
        // With no Alipay account bound, just opening the screen brings up the prompt.
        Jobs.waitFor("the prompt") { Jobs.popup()?.let { Jobs.texts(it).contains("您未绑定支付宝账号,无法提现") } == true }
    }

    @Test
    fun topUpByAlipayEndsUnpaid() {
        val u = me("13840000408")
        val screen = Jobs.open(TopUpBalanceActivity::class.java)
        screen.findViewById<TextView>(R.id.confirmBtn).performClick()
        assertEquals("请输入充值金额", Jobs.toast())
        screen.findViewById<View>(R.id.modeOfPaymentContainer).performClick()
        Jobs.waitFor("the payment modes") { Jobs.popup() != null }
        Jobs.row(Jobs.withText(Jobs.popup()!!, "支付宝")).performClick()
        assertEquals("支付宝", screen.findViewById<TextView>(R.id.mode).text.toString())
        Thread.sleep(1100)
        screen.findViewById<EditText>(R.id.money).setText("10")
        screen.findViewById<TextView>(R.id.confirmBtn).performClick()
        // Any toast other than the empty-amount one counts as the payment's outcome; the 10.00
        // top-up is then recorded but unpaid.
        Jobs.waitFor("the payment result") { Jobs.toast() != "请输入充值金额" && Jobs.toast() != null }
        assertEquals(1, u.topUps.size)
        assertEquals("10.00", u.topUps[0].money)
        assertTrue(u.topUps.none { it.paid })
    }

    @Test
    fun teamListsTheFans() {
        val u = me("13840000409")
        val fan = me("13840000410").apply { inviterId = u.id }
        // Creating the fan logged in as the fan, so the inviter logs back in.
        Jobs.login("13840000409")
        val team = Jobs.open(TeamMemberActivity::class.java)
        Jobs.waitShown(team, fan.nickname)
    }

    @Test
    fun inviteShowsTheCodeAndCopiesTheText() {
        val u = me("13840000411")
        val invite = Jobs.open(InviteActivity::class.java)
        Jobs.waitShown(invite, u.inviteCode)
        invite.findViewById<View>(R.id.copyInviteCodeBtn).performClick()
        val clipboard = invite.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied text contains the invite code but is longer than the bare code.
        assertTrue(clipboard, clipboard.contains(u.inviteCode) && clipboard != u.inviteCode)
    }

    @Test
    fun footprintDeletesTheTickedGoodsAndFindsSimilarOnes() {
        val u = me("13840000412")
        // The first two goods from platformGoods become footprints; destructuring needs at least
        // two and names the first gone and the second kept.
        s.platformGoods("0", "1").take(2).forEach { s.recordFootprint(u, it) }
        val (gone, kept) = u.footprints.map { it.get("title").asString }
        val screen = Jobs.open(FootprintActivity::class.java)
        Jobs.waitShown(screen, kept)
        screen.findViewById<View>(R.id.rightImage).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // the rows are bound again in delete mode
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Ticking the first row is expected to select the footprint named gone.
        list.getChildAt(0).findViewById<View>(R.id.cbx).performClick()
        Jobs.withText(screen.window.decorView, "完成").performClick()
        Jobs.waitFor("the deletion") { u.footprints.size == 1 }
        Jobs.waitShown(screen, kept)
        Jobs.waitFor("the list without it") { Jobs.texts(list).none { it.contains(gone) } }
        // After the deletion, the first row is the kept goods.
        list.getChildAt(0).findViewById<View>(R.id.findSimilar).performClick()
        val similar = Jobs.follow(screen, SimilarActivity::class.java)
        Jobs.waitFor("similar goods") { similar.findViewById<RecyclerView>(R.id.recyclerView).childCount > 0 }
    }

    @Test
    fun collectionRemovesTheTickedGoods() {
        val u = me("13840000413")
        val goods = s.platformGoods("0", "1").take(2)
        // Each collect call blocks for its first response, so both goods are stored before the
        // screen opens.
        goods.forEach { MineModel().collectGoods(it.get("item_id").asString).blockingFirst() }
        val screen = Jobs.open(CollectActivity::class.java)
        Jobs.waitShown(screen, goods[0].get("title").asString, goods[1].get("title").asString)
        screen.findViewById<View>(R.id.rightImage).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // the rows are bound again in delete mode
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        list.getChildAt(0).findViewById<View>(R.id.deleteCheckBox).performClick()
        Jobs.withText(screen.window.decorView, "完成").performClick()
        Jobs.waitFor("the removal") { u.collections.size == 1 }
        // Only the first-collected goods remains, so the ticked first row must have shown the
        // second one.
        assertEquals(goods[0].get("item_id").asString, u.collections.keys.single())
    }

    @Test
    fun staticPagesShowTheirText() {
        me("13840000414")
        Jobs.waitShown(Jobs.open(ComparePriceActivity::class.java), "淘宝、拼多多商品比价功能即将上线，敬请期待。")
        Jobs.waitShown(Jobs.open(AboutUsActivity::class.java), "V2.1.91", "检查更新")
    }

    @Test
    fun faqOpensAGroupAndAnAnswer() {
        me("13840000415")
        val faq = Jobs.open(QuestionActivity::class.java)
        Jobs.waitShown(faq, "返利问题", "提现问题")
        val list = faq.findViewById<RecyclerView>(R.id.recyclerView)
        // Expands the second group, then one question in it, with 100 ms of looper time after each
        // so the new rows bind.
        list.getChildAt(1).findViewById<View>(R.id.headerCl).performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Jobs.waitShown(faq, "如何提现？")
        Jobs.withText(list, "如何提现？").performClick()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Jobs.waitShown(faq, "绑定支付宝后，在我的-提现中输入金额即可申请。")
    }

    @Test
    fun trainingLoadsTheTeachingImage() {
        me("13840000416")
        val train = Jobs.open(TrainActivity::class.java)
        Jobs.waitFor("the image") { train.findViewById<SubsamplingScaleImageView>(R.id.image).hasImage() }
    }

    @Test
    fun mineTabShowsTheAccountAndOpensItsScreens() {
        val u = me("13840000419").apply { balance = BigDecimal("12.30") }
        // Set before MainActivity opens, so the app starts with the agreement marked as shown.
        SavedData.getInstance().hasShowAgreement = true
        val main = Jobs.open(MainActivity::class.java)
        main.findViewById<View>(R.id.mineRb).performClick()
        Jobs.waitShown(main, u.nickname, "邀请码：${u.inviteCode}", "12.30")
        main.findViewById<View>(R.id.withdrawalBtn).performClick()
        Jobs.follow(main, WithdrawalActivity::class.java)
        Thread.sleep(1100)
        main.findViewById<View>(R.id.goSetting).performClick()
        Jobs.follow(main, SettingActivity::class.java)
    }

    @Test
    fun settingsShowTheAccount() {
        val u = me("13840000417")
        Jobs.waitShown(Jobs.open(SettingActivity::class.java), u.nickname)
    }

    @Test
    fun billListsTheCoinPayment() {
        val u = me("13840000418").apply { coin = 1000; payPass = "123456" }
        val life = LifeModel()
        // LifeModel adds an address first, since the order request takes that address's id as
        // area_id.
        life.addOrModifyShippingAddress(HttpRequest().put("name", "张三").put("mobile", u.mobile).put("area_id", "110101")
            .put("area", "北京市 北京市 东城区").put("address", "一号路1号")).blockingFirst()
        val order = life.order(HttpRequest().put("sid", "11").put("number", "1").put("area_id", u.addresses[0].id).put("remarks", ""))
            .blockingFirst().data!!.parentOrderNo
        // The parent order number from the order response is paid with pay_type 4 and the user's
        // password.
        life.pay(HttpRequest().put("parent_order", order).put("pay_type", "4").put("pay_pass", "123456")).blockingFirst()
        // The bill must list that order as finished, with a 300 deduction.
        Jobs.waitShown(Jobs.open(BillActivity::class.java), "订单号 $order", "订单状态 已完成", "- 300")
    }
}
