/*
 * Walks the JD channel from its featured list, through the daily-goods tab, to one goods detail on
 * a fixed 360x720 dp screen. The coupon button is pressed once before the detail has loaded, which
 * gives the empty-link toast, and once after. The second press must start an ACTION_VIEW intent
 * whose data holds goods id 620004, without the JD app. Collecting then adds that id to the
 * backend user's collections.
 */
package com.aldevio.taobaoke.ui.index.jd

import android.content.Intent
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class ChannelJobsTest {

    @Test
    fun jdChannelListsEachCategoryAndBuyingHandsTheCouponPageOnWithoutTheJdApp() {
        Jobs.login("13820000220")
        val channel = Jobs.open(JdIndexActivity::class.java)
        Jobs.waitFor("the featured goods") { Jobs.shows(channel, "空气炸锅家用大容量4.5L") }
        Jobs.tap(channel.window.decorView, "日用")
        Jobs.waitFor("the daily goods") { Jobs.shows(channel, "抽纸餐巾纸24包整箱") }
        Jobs.tap(channel.window.decorView, "抽纸餐巾纸24包整箱")
        val detail = Jobs.follow(channel, JDGoodsDetailActivity::class.java)
        detail.findViewById<android.view.View>(R.id.getCouponBtn).performClick()
        assertEquals("跳转链接为空", Jobs.toast())
        Jobs.waitFor("the detail") { Jobs.shows(detail, "省 ¥") }
        detail.findViewById<android.view.View>(R.id.getCouponBtn).performClick()
        // nextStartedActivity takes the intent Robolectric last recorded as started from the
        // detail activity.
        val page = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(true, page.dataString?.contains("620004"))
        detail.findViewById<android.view.View>(R.id.collectBtn).performClick()
        Jobs.waitFor("the collection") { BackendServer.state.userByMobile("13820000220")!!.collections.containsKey("620004") }
    }
}
