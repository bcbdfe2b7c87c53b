/*
 * Drives the Eleme channel screen through its order flow under the app test runner, with the
 * backend given a Taobao auth page for the logged-in user. The order button is pressed before the
 * code has loaded, the code is then copied to the clipboard, and a second press shows the jump
 * dialog and ends in the failure toast.
 */
package com.aldevio.taobaoke.ui.index.eleme

import android.content.ClipboardManager
import android.content.Context
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.shows
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class ChannelJobsTest {

    @Test
    fun elemeShowsTheTaobaoCodeCopiesItAndOrderingGoesToTaobao() {
        BackendServer.state.taobaoAuthPage(Jobs.login("13820000260"))
        val eleme = Jobs.open(ElemeActivity::class.java)
        // Clicked before the code has arrived, so only the toast for a missing link is expected.
        eleme.findViewById<android.view.View>(R.id.elemeOrder).performClick()
        assertEquals("暂无跳转链接", Jobs.toast())
        Jobs.waitFor("the code") { Jobs.shows(eleme, "￥ELM2024￥") }
        Thread.sleep(1100)
        Jobs.withText(eleme.window.decorView, "复制淘口令").performClick()
        val clipboard = eleme.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("￥ELM2024￥", clipboard.primaryClip?.getItemAt(0)?.text)
        assertEquals("淘口令已复制，快去粘贴吧～", Jobs.toast())
        eleme.findViewById<android.view.View>(R.id.elemeOrder).performClick()
        Jobs.waitFor("the jump dialog") { Jobs.popup() != null }
        assertEquals(true, "再忙也要好好吃饭哦～" in Jobs.texts(Jobs.popup()!!))
        // Runs the main-looper tasks due within the next three seconds, so the dialog's delayed
        // step reaches its toast.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals("操作失败，请稍后再试", Jobs.toast())
    }
}
