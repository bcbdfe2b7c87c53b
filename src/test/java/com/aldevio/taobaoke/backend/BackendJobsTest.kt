/*
 * Drives the app's own models with blocking calls against the BackendServer that AppTestRunner
 * starts and points the app at, so each call makes a real HTTP round trip and its result can be
 * asserted directly. The private login reads the SMS code from the server's state and stores the
 * returned token in SavedData, and the later calls need that step first. Each test logs in with
 * its own mobile number, so no test depends on a user that another test created in the same
 * backend.
 */
package com.aldevio.taobaoke.backend

import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.UsualModel
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.aldevio.taobaoke.AppTestRunner

/**
 * Jobs of the app through its own models, against the backend stand-in: login, the home page, a shop order paid with
 * coins and a withdrawal.
 */
@RunWith(AppTestRunner::class)
class BackendJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so these models are new each time;
     * the login token they send lives in SavedData, not in them.
     */
    private val usual = UsualModel()
    private val index = IndexModel()
    private val life = LifeModel()
    private val mine = MineModel()

    /** Logs in with the SMS code the server issued and keeps the token, as LoginActivity does. */
    private fun login(mobile: String) {
        usual.getSmsCodeData(mobile).blockingFirst()
        // The code is read straight from the server's record of issued codes, as a user would read
        // it from the SMS; getValue throws if no code was issued for this number.
        val code = BackendServer.state.smsCodes.getValue(mobile)
        val result = usual.login(HttpRequest().put("mobile", mobile).put("verification_code", code).put("invite_code", ""))
            .blockingFirst()
        // If the login is refused, data is null and the `!!` ends the test with a
        // NullPointerException at this point.
        SavedData.getInstance().token = result.data!!.token
    }

    @Test
    fun loginTakesOnlyTheIssuedSmsCode() {
        // A code is issued first, so the refusal below comes from the wrong code and not from a
        // number that has no code at all.
        usual.getSmsCodeData("13700000001").blockingFirst()
        val wrong = usual.login(HttpRequest().put("mobile", "13700000001").put("verification_code", "000000")
            .put("invite_code", "")).blockingFirst()
        assertFalse(wrong.isSuccess)

        // A failed attempt leaves the issued code usable: the real login here still succeeds.
        login("13700000001")
        val profile = mine.getMineInfo().blockingFirst()
        assertTrue(profile.isSuccess)
        assertEquals("13700000001", profile.data!!.phone)
    }

    @Test
    fun homeDataAndAPagedGoodsList() {
        val home = index.getIndexData().blockingFirst().data!!
        assertTrue(home.bannerList.isNotEmpty())
        assertTrue(home.buttonList.any { it.type == "tb" })

        // An empty keyword lists every goods item, three to a page.
        fun page(page: Int) = index.getSearchAliGoodsListData(HttpRequest().put("keyword", "").put("page", page).put("page_size", 3))
            .blockingFirst().data!!
        val first = page(1)
        val third = page(3)
        assertEquals(3, first.size)
        // Pages are 1-based, so the sizes imply eight goods: pages 1 and 2 take items 1 to 6, and
        // page 3 holds only items 7 and 8.
        assertEquals(2, third.size)
        assertTrue(first.none { item -> third.any { it.goodsId == item.goodsId } })
    }

    @Test
    fun anOrderPaidWithCoinsTakesTheCoinsAndWaitsForShipping() {
        val mobile = "13700000002"
        login(mobile)
        // The clock-in comes before the coin balance is read, so the order below is priced against
        // the balance that follows it.
        assertTrue(life.clockIn().blockingFirst().isSuccess)
        // Setting a payment password needs a fresh SMS code that checkSmsCodeData has accepted, so
        // this order of calls matters.
        usual.getSmsCodeData(mobile).blockingFirst()
        mine.checkSmsCodeData(mobile, BackendServer.state.smsCodes.getValue(mobile)).blockingFirst()
        assertTrue(mine.modifyPasswordOfPayment(HttpRequest().put("pay_pass", "123456").put("again", "123456")).blockingFirst().isSuccess)
        life.addOrModifyShippingAddress(HttpRequest().put("mobile", mobile).put("name", "张三").put("area_id", "110105")
            .put("area", "北京市北京市朝阳区").put("address", "建国路1号").put("first", true)).blockingFirst()
        // The first address is taken, which is the one just added as long as this user has no
        // other.
        val address = life.getShippingAddressList(HttpRequest().put("page", "1").put("limit", "100")).blockingFirst().data!!.data!![0]
        val coins = mine.getMineInfo().blockingFirst().data!!.coin

        // The first spec of goods "2" that the balance covers is picked; if none is affordable,
        // first throws.
        val spec = life.getExchangeGoodsDetail("2").blockingFirst().data!!.spec.first { it.coin <= coins }
        val order = life.order(HttpRequest().put("sid", spec.specId).put("number", 1).put("area_id", address.id).put("remarks", ""))
            .blockingFirst().data!!
        val pay = HttpRequest().put("parent_order", order.parentOrderNo).put("pay_type", "4")
        // The wrong password is refused first, and the coin check below shows that the refused
        // attempt took nothing.
        assertFalse(life.pay(pay.put("pay_pass", "654321")).blockingFirst().isSuccess)
        assertTrue(life.pay(pay.put("pay_pass", "123456")).blockingFirst().isSuccess)

        // Only the one successful payment is charged, e.g. 50 coins and a 20-coin spec leave 30.
        assertEquals(coins - spec.coin, mine.getMineInfo().blockingFirst().data!!.coin)
        val detail = life.getOrderDetailData(order.parentOrderNo).blockingFirst().data!!
        // Status 2 is what the test expects after payment, and payment mode 4 matches pay_type
        // "4".
        assertEquals(2, detail.status)
        assertEquals(4, detail.modeOfPayment)
    }

    @Test
    fun aWithdrawalBeyondTheBalanceIsRefused() {
        login("13700000003")
        assertTrue(mine.bindAliPay("张三", "13700000003").blockingFirst().isSuccess)
        // The new user's balance is "0.00", so a withdrawal of 100 goes beyond it and must be
        // refused, leaving no record behind.
        assertFalse(mine.withdrawal("100.0").blockingFirst().isSuccess)
        assertEquals("0.00", mine.getMineInfo().blockingFirst().data!!.balance)
        assertTrue(mine.getWithdrawalRecordListData(HttpRequest().put("page", 1).put("page_size", 10)).blockingFirst().data!!.isEmpty())
    }
}
