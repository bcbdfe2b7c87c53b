/*
 * Opens GoodsDetailActivity for goods ids that BackendServer knows, after logging in through
 * Jobs.login, and follows what its buttons lead to. Results are checked as started activities, the
 * latest popup, the latest toast and the server's user state. The detail helper waits until the
 * page shows its saving label, which the tests take as the goods having loaded. Where a test taps
 * the same button a second time, it first sleeps just over a second of real time.
 */
package com.aldevio.taobaoke.ui.index

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.tap
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.ui.vip.OpenVipGuideActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class GoodsJobsTest {

    private fun detail(goodsId: String): GoodsDetailActivity {
        val detail = Jobs.open(GoodsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity::class.java).putExtra("goodsId", goodsId))
        // The saving label is shown only after the goods data has arrived, so later taps act on a
        // loaded page.
        Jobs.waitFor("the detail") { Jobs.shows(detail, "省 ¥") }
        return detail
    }

    @Test
    fun buyAsksForTaobaoAuthorisationFirstThenOpensTheTaobaoPage() {
        val token = Jobs.login("13820000210")
        val detail = detail("610001")
        detail.findViewById<View>(R.id.getCouponBtn).performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity can still
        // take and check it on the next line.
        Jobs.waitFor("the authorisation page") { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(AlibcWebActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)

        // The server records the authorisation for this token, so the second tap goes past the
        // authorisation page.
        BackendServer.state.taobaoAuthPage(token)
        Thread.sleep(1100)
        detail.findViewById<View>(R.id.getCouponBtn).performClick()
        Jobs.waitFor("the jump dialog") { Jobs.popup() != null }
        assertTrue(Jobs.texts(Jobs.popup()!!).any { it.startsWith("一共可以节省") })
        // Advances the main looper three seconds so that the jump dialog runs its course, after
        // which the test expects the failure toast.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("操作失败，请稍后再试", Jobs.toast())
    }

    @Test
    fun collectAndUncollectToggleTheGoodsInTheUsersCollection() {
        Jobs.login("13820000211")
        val detail = detail("610003")
        val collect = detail.findViewById<View>(R.id.collectBtn)
        collect.performClick()
        Jobs.waitFor("the collection") { collect.isSelected }
        // Exactly one goods id is in the collection, so the tap added "610003" and nothing else.
        assertEquals(setOf("610003"), BackendServer.state.userByMobile("13820000211")!!.collections.keys)
        Thread.sleep(1100)
        collect.performClick()
        Jobs.waitFor("the uncollection") { !collect.isSelected }
        assertTrue(BackendServer.state.userByMobile("13820000211")!!.collections.isEmpty())
    }

    @Test
    fun shareBuildsThePosterAndHandsItToWeChat() {
        // Authorisation is recorded straight after login, so sharing does not stop at the
        // authorisation page.
        BackendServer.state.taobaoAuthPage(Jobs.login("13820000212"))
        val app = RuntimeEnvironment.getApplication()
        // Write permission is granted because the poster is saved to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the poster goes to the Pictures folder of the external storage, mounted as a phone has it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Installing this package makes the share target available; the final intent is checked
        // against the same package name.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val detail = detail("610004")
        detail.findViewById<View>(R.id.shareBtn).performClick()
        Jobs.waitFor("the share page") { shadowOf(detail).peekNextStartedActivity() != null }
        val share = Jobs.follow(detail, GoodsShareActivity::class.java)
        // The share text holds the goods id between ￥ marks.
        Jobs.waitFor("the share text") { Jobs.texts(share).any { it.contains("￥610004￥") } }
        // the share buttons end the page's list, below the fold of the screen
        share.findViewById<RecyclerView>(R.id.recyclerView).run { scrollToPosition(adapter!!.itemCount - 1) }
        // Runs the main looper so that the scrolled-to rows are laid out and the share button can
        // be found as shown.
        ShadowLooper.idleMainLooper()
        Jobs.tap(share.window.decorView, "分享图片")
        Jobs.tap(Jobs.popup()!!, "微信好友")
        // Building the poster is given up to 20 s before the share intent must appear.
        Jobs.waitFor("the share intent", 20_000) { shadowOf(share).peekNextStartedActivity() != null }
        val intent = shadowOf(share).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component?.packageName)
        assertEquals(Intent.ACTION_SEND, intent.action)
    }

    @Test
    fun rebateRulesAndTheVipGuideOpenFromTheDetail() {
        Jobs.login("13820000213")
        val detail = detail("610005")
        Jobs.tap(detail.window.decorView, "返利规则")
        val rules = Jobs.follow(detail, RebateRulesActivity::class.java)
        assertTrue(Jobs.texts(rules).any { it.startsWith("优惠券是阿里巴巴为消费者提供") })
        // follow takes the next started activity; the rules intent was already taken, so this one
        // must be the VIP guide.
        Jobs.tap(detail.window.decorView, "开通会员")
        Jobs.follow(detail, OpenVipGuideActivity::class.java)
    }

    @Test
    fun detailClosesOnABlankIdWaitsForItsGoodsAndShowsTheServersRefusal() {
        Jobs.login("13820000214")
        // Without a goodsId extra, the page shows its error toast and finishes at once.
        val blank = Jobs.open(GoodsDetailActivity::class.java)
        assertEquals("商品ID不正确", Jobs.toast())
        assertTrue(blank.isFinishing)
        val gone = Jobs.open(GoodsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity::class.java).putExtra("goodsId", "699999"))
        // Tapping collect before the unknown goods has loaded shows the no-goods toast right away,
        // and the server's refusal text appears later.
        gone.findViewById<View>(R.id.collectBtn).performClick()
        assertEquals("暂无商品信息", Jobs.toast())
        Jobs.waitFor("the refusal") { Jobs.shows(gone, "商品不存在或已下架") }
    }
}
