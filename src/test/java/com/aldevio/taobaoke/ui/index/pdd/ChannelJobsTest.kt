/*
 * Walks the pdd channel from its featured goods, through the food tab, to one goods detail on a
 * fixed 360x720 dp screen. It checks that the coupon button then opens WebActivity with a url
 * containing that goods' id, 630004.
 */
package com.aldevio.taobaoke.ui.index.pdd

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
    fun pddChannelListsEachCategoryAndBuyingOpensTheCouponPage() {
        Jobs.login("13820000230")
        val channel = Jobs.open(PddIndexActivity::class.java)
        Jobs.waitFor("the featured goods") { Jobs.shows(channel, "新鲜砂糖橘5斤装当季水果") }
        Jobs.tap(channel.window.decorView, "食品")
        Jobs.waitFor("the food") { Jobs.shows(channel, "手撕面包早餐整箱1000g") }
        Jobs.tap(channel.window.decorView, "手撕面包早餐整箱1000g")
        val detail = Jobs.follow(channel, PddGoodsDetailActivity::class.java)
        // Waiting for the savings label keeps the coupon click from running before the detail data
        // is on screen.
        Jobs.waitFor("the detail") { Jobs.shows(detail, "省 ¥") }
        detail.findViewById<android.view.View>(R.id.getCouponBtn).performClick()
        val web = Jobs.follow(detail, WebActivity::class.java)
        assertEquals(true, web.intent.getStringExtra("url")?.contains("630004"))
    }
}
