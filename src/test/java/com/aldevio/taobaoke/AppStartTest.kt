/*
 * Drives the app's startup under Robolectric with native graphics. It builds SplashActivity, lets
 * its delayed work run, then follows each started Intent into GuideActivity and MainActivity,
 * checking the target each time. On the main screen it collects the text of the visible views,
 * prints it, draws the window into a PNG and asserts that tab labels are present.
 */
package com.aldevio.taobaoke

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.GuideActivity
import com.aldevio.taobaoke.ui.usual.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start, as a phone runs it: MyApp, the splash, the guide on a first run, then MainActivity with its four tabs.
 * Also the README's start command: it prints what the screen shows and writes app/target/screenshots/start.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStartTest {

    @Test
    fun startGoesFromTheSplashThroughTheGuideToTheFourTabs() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main looper is paused in tests; idling it for 1500 ms of virtual time runs the posts
        // due in that window before the started activity is checked.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS)
        val toGuide = shadowOf(splash).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, toGuide.component?.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, toGuide).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewPager)
        // Jumps straight to the last guide page before clicking the button that leads to
        // MainActivity.
        pager.currentItem = pager.adapter!!.count - 1
        guide.findViewById<View>(R.id.gotoMainTvBtn).performClick()
        val toMain = shadowOf(guide).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)

        // visible() attaches the window so views are measured, laid out and shown, which both the
        // isShown walk and the drawing rely on.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().visible().get()
        // Five seconds of real time, idling the main looper every 50 ms, lets work done on other
        // threads post its results to the UI.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val root = main.window.decorView
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            // A hidden view returns before its children are visited, so their texts are skipped
            // too.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        println("Screen of ${main.javaClass.simpleName}:\n  " + texts.joinToString("\n  "))
        // At xhdpi the density is 2, so the 360dp-wide window gives a 720-pixel-wide image.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test's working directory, and mkdirs creates the folder on
        // the first run.
        File("target/screenshots").apply { mkdirs() }.resolve("start.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The check passes when both labels appear anywhere among the collected texts.
        assertTrue(texts.containsAll(listOf("首页", "我的")))
    }
}
