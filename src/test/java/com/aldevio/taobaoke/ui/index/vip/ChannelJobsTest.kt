/*
 * Opens the vip channel on a fixed 360x720 dp screen and picks one listed goods item. It checks
 * that the buy button on its detail screen starts WebActivity with a url holding the goods id
 * 640003.
 */
package com.aldevio.taobaoke.ui.index.vip

import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.tap
import com.aldevio.taobaoke.ui.usual.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class ChannelJobsTest {

    @Test
    fun vipChannelListsTheGoodsAndBuyingOpensTheGoodsPage() {
        Jobs.login("13820000240")
        val channel = Jobs.open(VipIndexActivity::class.java)
        Jobs.waitFor("the goods") { Jobs.shows(channel, "精华水补水保湿150ml") }
        Jobs.tap(channel.window.decorView, "精华水补水保湿150ml")
        val detail = Jobs.follow(channel, VipGoodsDetailActivity::class.java)
        // The same title is awaited on the detail screen, so the buy click happens after that
        // screen has shown its data.
        Jobs.waitFor("the detail") { Jobs.shows(detail, "精华水补水保湿150ml") }
        detail.findViewById<android.view.View>(R.id.buyNowBtn).performClick()
        val web = Jobs.follow(detail, WebActivity::class.java)
        assertEquals(true, web.intent.getStringExtra("url")?.contains("640003"))
    }
}
