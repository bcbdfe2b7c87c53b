/*
 * Runs the shop flows reached from the Life tab: exchanging goods for coins, buying them for cash,
 * claiming a lucky-wheel prize, and keeping shipping addresses. shopper prepares a backend user
 * with payment password 123456 and one default Beijing address before login. payWith answers the
 * password dialog shown last. The tests then compare the backend user's coins, balance and order
 * statuses with what each step should leave.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.Address
import com.aldevio.taobaoke.backend.User
import com.aldevio.taobaoke.mainOnTab
import com.aldevio.taobaoke.row
import com.aldevio.taobaoke.user
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ShopJobsTest {

    /** [mobile] logged in with a payment password and a default address in Beijing. */
    private fun shopper(mobile: String, setUp: User.() -> Unit): User = Jobs.user(mobile).apply {
        payPass = "123456"
        addresses.add(Address("a$mobile", "张三", mobile, "110101", "北京市北京市东城区", "长安街1号", "100010", true))
        // The caller's setUp runs after the defaults, so it can set coins or balance, and before
        // login, so the app loads the final values.
        setUp()
        Jobs.login(mobile)
    }

    /** Types [password] into the payment password dialog shown last and confirms it. */
    private fun payWith(password: String) {
        // Waiting until the latest popup holds a password field keeps the typing from landing in
        // an earlier dialog.
        Jobs.waitFor("the password dialog") { Jobs.popup()?.findViewById<View>(R.id.password) != null }
        val dialog = Jobs.popup()!!
        dialog.findViewById<EditText>(R.id.password).setText(password)
        dialog.findViewById<View>(R.id.confirmBtn).performClick()
    }

    @Test
    fun goodsFromTheExchangeCentreArePaidWithCoinsAndThePaymentPassword() {
        val me = shopper("13830000320") { coin = 1000 }
        // With order as the pending task, the finished exchange also completes the order task, as
        // the toast and the extra 100 coins at the end show.
        SavedData.getInstance().task = "order"
        val main = Jobs.mainOnTab(R.id.lifeRb)
        main.findViewById<View>(R.id.exchangeCenter).performClick()
        val centre = Jobs.follow(main, ExchangeCenterActivity::class.java)
        Jobs.row(centre.findViewById(R.id.recyclerView), "原木抽纸3层100抽").performClick()
        val detail = Jobs.follow(centre, ExchangeGoodsDetailActivity::class.java)
        Jobs.waitFor("the goods") { "原木抽纸3层100抽" in Jobs.texts(detail) }
        detail.findViewById<View>(R.id.exchangeBtn).performClick()
        val spec = Jobs.popup()!!
        Jobs.row(spec.findViewById(R.id.specsList), "6包").performClick()
        // Picking a spec updates the checked label to that spec's name in quotes.
        assertEquals("已选:\"6包\"", spec.findViewById<TextView>(R.id.checkedSpec).text.toString())
        spec.findViewById<View>(R.id.buyNowBtn).performClick()

        val confirm = Jobs.follow(detail, ConfirmOrderActivity::class.java)
        Jobs.waitFor("the address") { "长安街1号" in Jobs.texts(confirm).joinToString() }
        confirm.findViewById<View>(R.id.commitBtn).performClick()
        payWith("654321")
        Jobs.waitFor("the refusal") { Jobs.toast() == "支付密码错误" }
        // The wrong password leaves the coins at 1000.
        assertEquals(1000, me.coin)

        Thread.sleep(1100)
        confirm.findViewById<View>(R.id.commitBtn).performClick()
        payWith("123456")
        Jobs.waitFor("the success page") { "兑换成功" in Jobs.texts(confirm) }
        // single() proves the wrong attempt left no order behind; the one order has status 2.
        assertEquals(2, me.orders.single().status)
        Jobs.waitFor("the order task") { Jobs.toast() == "完成一次自营订单，您的金币增加了" }
        // 60 coins for the goods plus 100 for the order task: 1000 - 60 + 100 = 1040.
        assertEquals(1000 - 60 + 100, me.coin)
    }

    @Test
    fun boughtAgainForCashTheGoodsStayUnpaidByAlipayAndArePaidFromTheBalance() {
        val me = shopper("13830000321") { balance = java.math.BigDecimal("50.00") }
        // The detail screen is started straight from an Intent carrying goodsId 3, bypassing the
        // exchange centre.
        val detail = Jobs.open(ExchangeGoodsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ExchangeGoodsDetailActivity::class.java).putExtra("goodsId", "3"))
        Jobs.waitFor("the goods") { "三合一快充数据线1.2m" in Jobs.texts(detail) }
        detail.findViewById<View>(R.id.collect).performClick()
        val mode = Jobs.popup()!!
        // Choosing cash in the mode dialog turns the exchange button into a buy-now button, as
        // asserted next.
        mode.findViewById<View>(R.id.rbCash).performClick()
        mode.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals("立即购买", detail.findViewById<TextView>(R.id.exchangeBtn).text.toString())
        detail.findViewById<View>(R.id.exchangeBtn).performClick()
        Jobs.popup()!!.findViewById<View>(R.id.buyNowBtn).performClick()

        val confirm = Jobs.follow(detail, ConfirmOrderActivity::class.java)
        Jobs.waitFor("the address") { "长安街1号" in Jobs.texts(confirm).joinToString() }
        confirm.findViewById<View>(R.id.commitBtn).performClick()
        val payment = Jobs.popup()!!
        assertEquals("¥9.90", payment.findViewById<TextView>(R.id.amountOfPay).text.toString())
        payment.findViewById<View>(R.id.confirmBtn).performClick()
        // Confirming before any payment way is chosen only gives a toast.
        assertEquals("请选择支付方式", Jobs.toast())

        // Opens the list of ways, picks the row for way, pauses just over a second, then confirms
        // the same payment popup.
        fun choose(way: String) {
            payment.findViewById<View>(R.id.paymentByMoney).performClick()
            Jobs.row(Jobs.popup()!!.findViewById(R.id.recyclerView), way).performClick()
            Thread.sleep(1100)
            payment.findViewById<View>(R.id.confirmBtn).performClick()
        }
        choose("支付宝")
        Jobs.waitFor("the cancelled payment") { Jobs.toast() == "取消付款" }
        // Paying this way ends with the cancel toast, and the one order stays at status 1.
        assertEquals(listOf(1), me.orders.map { it.status })

        Thread.sleep(1100)
        choose("余额")
        payWith("123456")
        Jobs.waitFor("the success page") { "支付成功" in Jobs.texts(confirm) }
        // Paying the 9.90 from the balance takes 50.00 down to 40.10.
        assertEquals("40.10", me.balance.toPlainString())
        // The balance payment adds a second order at status 2, listed before the earlier one still
        // at 1.
        assertEquals(listOf(2, 1), me.orders.map { it.status })
    }

    @Test
    fun shippingAddressesAreAddedWithTheirRegionListedAndDeleted() {
        Jobs.login("13830000330")
        val list = Jobs.open(ShippingAddressActivity::class.java)
        // This user was never given an address, so the list starts empty.
        Jobs.waitFor("the empty list") { "暂时没有收货地址信息哦～" in Jobs.texts(list) }
        list.findViewById<View>(R.id.rightImage).performClick()
        val edit = Jobs.follow(list, EditShippingAddressActivity::class.java)
        edit.findViewById<EditText>(R.id.name).setText("李四")
        edit.findViewById<EditText>(R.id.tel).setText("1383000033")
        edit.findViewById<EditText>(R.id.addressPostfix).setText("建国路88号")
        Jobs.withText(edit.window.decorView, "保存").performClick()
        // Saving with a ten-digit phone number is refused with a toast.
        assertEquals("手机号填写不正确", Jobs.toast())

        edit.findViewById<EditText>(R.id.tel).setText("13830000330")
        edit.findViewById<View>(R.id.addressPrefix).performClick()
        Jobs.waitFor("the regions") { Jobs.popup()?.findViewById<View>(R.id.addressList) != null }
        val cities = Jobs.popup()!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Province, city and district are picked one level at a time; idling the looper first lets
        // each level's rows appear.
        for (name in listOf("北京市", "北京市", "朝阳区")) {
            ShadowLooper.idleMainLooper()
            Jobs.row(cities, name).performClick()
        }
        assertEquals("北京市北京市朝阳区", edit.findViewById<TextView>(R.id.addressPrefix).text.toString())
        Jobs.withText(edit.window.decorView, "保存").performClick()
        Jobs.waitFor("the saved address") { edit.isFinishing }
        val saved = Jobs.user("13830000330").addresses.single()
        // The picked names are stored joined without spaces, with area id 110105.
        assertEquals(listOf("李四", "110105", "北京市北京市朝阳区", "建国路88号"), listOf(saved.name, saved.area_id, saved.area, saved.address))

        val again = Jobs.open(ShippingAddressActivity::class.java)
        Jobs.row(again.findViewById(R.id.recyclerView), "李四").performClick()
        val editAgain = Jobs.follow(again, EditShippingAddressActivity::class.java)
        assertEquals("建国路88号", editAgain.findViewById<EditText>(R.id.addressPostfix).text.toString())
        editAgain.findViewById<View>(R.id.rightText).performClick()
        // The right-hand text deletes the address and closes the editor.
        Jobs.waitFor("the deletion") { editAgain.isFinishing }
        assertTrue(Jobs.user("13830000330").addresses.isEmpty())
    }

    @Test
    fun aPrizeOfTheLuckyWheelIsClaimedFreeWithAnOrder() {
        val me = shopper("13830000322") { coin = 200 }
        val main = Jobs.mainOnTab(R.id.lifeRb)
        Jobs.waitFor("the prize images") {
            Thread.sleep(1000)
            main.findViewById<View>(R.id.rotateWheel).performClick()
            Jobs.popup()?.findViewById<View>(R.id.startGame) != null
        }
        val wheel = Jobs.popup()!!
        var spins = 0
        // Spins until the newest popup offers the claim text. Each spin must first take 20 more
        // coins, so after n spins the backend holds 200 - 20n.
        while (Jobs.popup()?.let { "去领取" in Jobs.texts(it) } != true) {
            Thread.sleep(1100)
            wheel.findViewById<View>(R.id.startGame).performClick()
            spins++
            Jobs.waitFor("spin $spins") { me.coin == 200 - 20 * spins }
            // Running six seconds of main-looper tasks lets a spin's result show before the loop
            // checks again.
            ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        }
        Jobs.popup()!!.findViewById<View>(R.id.confirm).performClick()
        val confirm = Jobs.follow(main, ConfirmOrderActivity::class.java)
        Jobs.waitFor("the address") { "长安街1号" in Jobs.texts(confirm).joinToString() }
        confirm.findViewById<View>(R.id.commitBtn).performClick()
        Jobs.waitFor("the claimed prize") { "领取成功" in Jobs.texts(confirm) }
        // The free claim leaves a single order with payment type 5 and status 2.
        assertEquals(listOf(5 to 2), me.orders.map { it.paymentType to it.status })
    }

    @Test
    fun withTooFewCoinsTheExchangeLeadsToEarningCoins() {
        shopper("13830000323") { coin = 100 }
        val detail = Jobs.open(ExchangeGoodsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ExchangeGoodsDetailActivity::class.java).putExtra("goodsId", "1"))
        Jobs.waitFor("the goods") { "不锈钢保温杯500ml" in Jobs.texts(detail) }
        // With only 100 coins, the button for goods 1 offers earning coins, and pressing it leads
        // back to MainActivity.
        assertEquals("金币不足,赚金币", detail.findViewById<TextView>(R.id.exchangeBtn).text.toString())
        detail.findViewById<View>(R.id.exchangeBtn).performClick()
        Jobs.follow(detail, com.aldevio.taobaoke.ui.main.MainActivity::class.java)
    }
}
