/*
 * Checks that the Meituan channel's order button opens the coupon web page only once its link has
 * loaded. The first click gives a toast, and once the button's tag is set, the second click starts
 * MeiTuanWebActivity with the backend's meituan URL.
 */
package com.aldevio.taobaoke.ui.index.meituan

import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.ui.usual.MeiTuanWebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class ChannelJobsTest {

    @Test
    fun meituanCouponOpensTheCouponPageOnceTheLinkHasLoaded() {
        Jobs.login("13820000250")
        val channel = Jobs.open(MeiTuanActivity::class.java)
        val order = channel.findViewById<android.view.View>(R.id.meituanOrder)
        order.performClick()
        assertEquals("跳转链接不存在，请尝试下拉刷新获取", Jobs.toast())
        // The button's tag turning non-null marks the link as loaded.
        Jobs.waitFor("the link") { order.tag != null }
        Thread.sleep(1100)
        order.performClick()
        val web = Jobs.follow(channel, MeiTuanWebActivity::class.java)
        assertEquals(BackendServer.baseUrl + "api/common/meituan", web.intent.getStringExtra("url"))
    }
}
