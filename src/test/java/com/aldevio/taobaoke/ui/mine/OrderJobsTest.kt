/*
 * Drives the order screens against the in-process backend, whose records the tests read and change
 * directly through BackendServer.state. Each test logs in a mobile number that no other test here
 * uses. Rebate tests copy entries from platformOrders into the user's rebateOrders before opening
 * a screen. Shop-order tests instead call order, which places and pays through LifeModel as the
 * app does and returns the backend's Order record. ship then moves a paid order on by resetting
 * its stepAt and calling settle, and the checks read status fields straight off those same Order
 * objects.
 */
package com.aldevio.taobaoke.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.waitShown
import com.aldevio.taobaoke.row
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.backend.Order
import com.aldevio.taobaoke.backend.User
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.ui.life.ApplyDrawbackActivity
import com.aldevio.taobaoke.ui.life.ApplyDrawbackReasonActivity
import com.aldevio.taobaoke.ui.life.CommitDrawbackDeliveryInfoActivity
import com.aldevio.taobaoke.ui.life.DrawbackProcessActivity
import com.aldevio.taobaoke.ui.life.OrderDetailActivity
import com.aldevio.taobaoke.ui.life.WatchDeliveryInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Config

/** Rebate orders and their lookup; shop orders, refund and delivery, on orders the test places. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class OrderJobsTest {

    /**
     * A getter, so each use reads the current BackendServer.state rather than one captured when
     * the test instance was made.
     */
    private val s get() = BackendServer.state

    /**
     * Logs in through Jobs, then looks the same number up on the backend; the !! fails the test at
     * once if the login left no user with that mobile.
     */
    private fun me(mobile: String): User = Jobs.login(mobile).let { s.userByMobile(mobile)!! }

    /** Places a shop order through the app's model; paid with coins unless [paid] is false. */
    private fun order(u: User, paid: Boolean = true): Order {
        // Adds 300 coins and sets the payment password on the backend record first, so the coin
        // payment below with pay_pass 123456 has funds and a matching password.
        u.coin += 300
        u.payPass = "123456"
        val life = LifeModel()
        // An address is created only for a user with none, so addresses[0] below exists on the
        // first order and is reused on later ones; blockingFirst waits for each call to finish
        // before the next step.
        if (u.addresses.isEmpty()) life.addOrModifyShippingAddress(HttpRequest().put("name", "张三").put("mobile", u.mobile)
            .put("area_id", "110101").put("area", "北京市 北京市 东城区").put("address", "一号路1号")).blockingFirst()
        // Orders one item of sid 11 to the first address; the returned parentOrderNo is the key
        // both the pay call and the final lookup use.
        val no = life.order(HttpRequest().put("sid", "11").put("number", "1").put("area_id", u.addresses[0].id).put("remarks", ""))
            .blockingFirst().data!!.parentOrderNo
        // Skipped when paid is false, which leaves the order waiting for payment.
        if (paid) life.pay(HttpRequest().put("parent_order", no).put("pay_type", "4").put("pay_pass", "123456")).blockingFirst()
        // first throws if the backend holds no order under that parent number, so a failed order
        // ends the test here.
        return u.orders.first { it.parentOrder == no }
    }

    /** The merchant ships the paid order (the backend does so a while after payment). */
    private fun ship(u: User, o: Order) {
        // Resetting stepAt before settle lets the backend take the order's next step now. The
        // return test below relies on the same call, where the step is the merchant agreeing.
        o.stepAt = 0
        s.settle(u)
    }

    /**
     * Runs the main looper's work for the given span of simulated time, so delayed posts such as
     * page loads happen without real waiting.
     */
    private fun pass(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun rebateOrdersListAllAndFilterByStatus() {
        val u = me("13840000430")
        // Entries at index 0 and 3 of platformOrders go to this user; the waits below expect them
        // to show as 2024100100001 and 2024100100004, with the second marked 已失效.
        listOf(0, 3).forEach { u.rebateOrders.add(s.platformOrders[it].deepCopy()) }
        val screen = Jobs.open(OrderActivity::class.java)
        Jobs.waitShown(screen, "订单编号：2024100100001", "订单编号：2024100100004", "已失效")
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Tab 3 should list only the 已失效 order, so the wait checks that the current page has
        // 2024100100004 and lacks 2024100100001.
        pager.currentItem = 3
        Jobs.waitFor("the invalid orders") {
            // Returns false while the tab's fragment or its view does not exist yet, so waitFor
            // tries again instead of failing.
            val page = screen.rebateOrderContainerFragment.getCurrentOrderFragment()?.view ?: return@waitFor false
            Jobs.texts(page).let { it.contains("订单编号：2024100100004") && !it.contains("订单编号：2024100100001") }
        }
    }

    @Test
    fun orderLookupLinksTheOrderOrShowsTheFailPage() {
        val u = me("13840000431")
        val search = Jobs.open(OrderSearchActivity::class.java)
        // Searching with the field empty is refused with a toast.
        search.findViewById<View>(R.id.searchBtn).performClick()
        assertEquals("请输入要查询的订单号", Jobs.toast())
        // The sleep keeps the taps more than a second apart, the gap the login test's note gives
        // for canClick.
        Thread.sleep(1100)
        search.findViewById<EditText>(R.id.orderNo).setText("999")
        search.findViewById<View>(R.id.searchBtn).performClick()
        // The lookup is asynchronous, so the test waits until some start is queued, then follow
        // expects it to be the fail page for the unknown number 999.
        Jobs.waitFor("the fail page") { org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null }
        Jobs.follow(search, OrderSearchFailActivity::class.java)

        Thread.sleep(1100)
        search.findViewById<EditText>(R.id.orderNo).setText("2024100100002")
        search.findViewById<View>(R.id.searchBtn).performClick()
        Jobs.waitFor("the result") { org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null }
        val found = Jobs.follow(search, OrderSearchSuccessActivity::class.java)
        Jobs.waitShown(found, "订单编号：2024100100002")
        // A successful lookup also attaches the order to the user's rebateOrders on the backend,
        // matched by trade_id.
        assertTrue(u.rebateOrders.any { it.get("trade_id").asString == "2024100100002" })
        found.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        assertEquals("已关联，是否关联成功以订单列表为准", Jobs.toast())

        // opened without its order, the page says so and closes with no row to bind
        val empty = Jobs.open(OrderSearchSuccessActivity::class.java)
        // With no order in its intent, the success page toasts and finishes during setup.
        assertEquals("数据异常", Jobs.toast())
        assertTrue(empty.isFinishing)
        assertEquals(0, empty.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun shopOrdersAreCancelledAndReceivedFromTheList() {
        val u = me("13840000432")
        // One unpaid order and one paid and shipped order give the list both a cancel button and a
        // receive button.
        val unpaid = order(u, paid = false)
        val shipped = order(u).also { ship(u, it) }
        val screen = Jobs.open(OrderActivity::class.java)
        // The title opens a popup whose selfOperation entry switches the list to shop orders; pass
        // lets the switch and the load run.
        screen.findViewById<View>(R.id.centerTitle).performClick()
        Jobs.popup()!!.findViewById<View>(R.id.selfOperation).performClick()
        pass(1000)
        Jobs.waitShown(screen, "600自营", "确认收货", "取消订单")
        Thread.sleep(1100)
        // The tap goes to the row holding the cancel button, not the button, so the unpaid order's
        // detail page opens.
        Jobs.row(Jobs.withText(screen.window.decorView, "取消订单")).performClick()
        Jobs.waitShown(Jobs.follow(screen, OrderDetailActivity::class.java), "等待买家付款", unpaid.parentOrder)
        Thread.sleep(1100)
        Jobs.withText(screen.window.decorView, "确认收货").performClick()
        // The receipt and the cancel are checked on the Order objects themselves: status 4 for the
        // shipped one, 8 for the unpaid one.
        Jobs.waitFor("the receipt") { shipped.status == 4 }
        Thread.sleep(1100)
        Jobs.withText(screen.window.decorView, "取消订单").performClick()
        Jobs.waitFor("the cancel") { unpaid.status == 8 }
        Jobs.waitShown(screen, "已取消")
        Thread.sleep(1100)
        // The cancelled order stays in the list, and its row now opens a detail page showing the
        // closed trade.
        Jobs.row(Jobs.withText(screen.window.decorView, "已取消")).performClick()
        Jobs.waitShown(Jobs.follow(screen, OrderDetailActivity::class.java), "交易关闭", unpaid.parentOrder)
    }

    @Test
    fun returnRefundIsAskedWithAReasonAndTheParcelIsReported() {
        val u = me("13840000433")
        val paid = order(u)
        // Fetches the type 2 list through MineModel as the app would; the user has one paid order,
        // so its first entry is the one just paid, and it goes to ApplyDrawbackActivity as the
        // order extra.
        val entity = MineModel().getSelfOperationOrderListData(HttpRequest().put("type", "2")).blockingFirst().data!!.data!![0]
        val apply = Jobs.open(ApplyDrawbackActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ApplyDrawbackActivity::class.java).putExtra("order", entity))
        pass(400)
        apply.findViewById<View>(R.id.operate2).performClick()
        val reason = Jobs.follow(apply, ApplyDrawbackReasonActivity::class.java)
        pass(500)
        reason.findViewById<EditText>(R.id.content).setText("不要")
        reason.findViewById<View>(R.id.confirmBtn).performClick()
        // A two-character reason is refused, since the page asks for at least five characters.
        assertEquals("退款原因不少于5个字符", Jobs.toast())
        Thread.sleep(1100)
        reason.findViewById<EditText>(R.id.content).setText("质量有问题要退货")
        reason.findViewById<View>(R.id.confirmBtn).performClick()
        // Once the longer reason is accepted, the order's status on the backend becomes 5.
        Jobs.waitFor("the refund") { paid.status == 5 }
        Jobs.waitShown(reason, "申请成功")

        ship(u, paid) // the merchant agrees to the return
        val process = Jobs.open(DrawbackProcessActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DrawbackProcessActivity::class.java).putExtra("orderId", paid.oid))
        // The process page lists the reason that was submitted and the merchant's agreement.
        Jobs.waitShown(process, "提交退货退款申请：质量有问题要退货", "商家已同意退货，请寄回商品并填写物流单号")
        process.findViewById<View>(R.id.commitDeliveryInfoBtn).performClick()
        val parcel = Jobs.follow(process, CommitDrawbackDeliveryInfoActivity::class.java)
        // Submitting with the company empty is refused first.
        parcel.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals("请填写物流公司", Jobs.toast())
        Thread.sleep(1100)
        parcel.findViewById<EditText>(R.id.deliveryCompanyEt).setText("顺丰速运")
        parcel.findViewById<EditText>(R.id.deliveryNoEt).setText("SF20261216")
        parcel.findViewById<View>(R.id.confirmBtn).performClick()
        // After the company and the tracking number are sent, the backend's refundStatus for the
        // order becomes 4.
        Jobs.waitFor("the parcel") { paid.refundStatus == 4 }
        Jobs.waitShown(parcel, "提交成功")
    }

    @Test
    fun deliveryShowsTheCourierSteps() {
        val u = me("13840000434")
        val o = order(u).also { ship(u, it) }
        val screen = Jobs.open(WatchDeliveryInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WatchDeliveryInfoActivity::class.java).putExtra("orderId", o.oid))
        // The steps load asynchronously; the check looks for the courier name next to the order's
        // own logisticsNo.
        Jobs.waitFor("the steps") { Jobs.texts(screen).any { it.contains("顺丰速运 ${o.logisticsNo}") } }
    }
}
