package com.aldevio.taobaoke

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.aldevio.taobaoke.model.UsualModel
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Steps the job tests share: a screen opened as the app opens it, time for its requests to come back, what the screen
 * and its popups show, and a user logged in through the app's own model with the SMS code the backend issued.
 */
object Jobs {

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().visible().get()

    /** Opens the screen that [from] started last, checking that it is of [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: fail("${from.javaClass.simpleName} started nothing") as Nothing
        assertEquals(cls.name, next.component?.className)
        return open(cls, next)
    }

    /** Runs the main looper until [condition] holds, while the app's requests run on their own threads. */
    fun waitFor(what: String = "the screen", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The texts of the shown views under [view], in layout order. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The shown view under [root] whose whole text is [text]. */
    fun withText(root: View, text: String): View {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.firstOrNull { it.isShown && (it as TextView).text.toString() == text } ?: fail("no \"$text\" shown") as Nothing
    }

    /** The content of the popup (BasePopup dialog) shown last, or null. */
    fun popup(): View? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A touch on the left compound drawable of [view], as a finger gives it. */
    fun touchLeftDrawable(view: TextView) {
        val x = view.paddingLeft + 1f
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
    }

    /** Logs [mobile] in as LoginActivity does (SMS code, login, profile saved) and returns its token. */
    fun login(mobile: String): String {
        UsualModel().getSmsCodeData(mobile).blockingFirst()
        val code = BackendServer.state.smsCodes.getValue(mobile)
        val result = UsualModel().login(HttpRequest().put("mobile", mobile).put("verification_code", code).put("invite_code", ""))
            .blockingFirst()
        SavedData.getInstance().token = result.data!!.token
        SavedData.getInstance().saveUserInfoData(MineModel().getMineInfo().blockingFirst().data!!)
        return result.data!!.token!!
    }
}

/** Whether a shown text under [root] holds [text] (a goods title leads with its platform icon's id). */
fun Jobs.shows(root: View, text: String) = texts(root).any { text in it }

fun Jobs.shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

/** A tap on the shown text holding [text] under [root], as a finger reaches it: its nearest ancestor that takes clicks
 * (a tab takes them through performClick alone). */
fun Jobs.tap(root: View, text: String) {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    var v: View = found.firstOrNull { it.isShown } ?: fail("no \"$text\" shown") as Nothing
    while (!v.hasOnClickListeners() && !v.isClickable && v.parent is View) v = v.parent as View
    v.performClick()
}

/** MainActivity opened as the start opens it, switched to the tab of the radio button [tabId]. */
fun Jobs.mainOnTab(tabId: Int): com.aldevio.taobaoke.ui.main.MainActivity {
    // utilcode follows the activities of the application it was first given; each test has its own application
    com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
    return open(com.aldevio.taobaoke.ui.main.MainActivity::class.java).also { it.findViewById<View>(tabId).performClick() }
}

/** The user of [mobile] on the backend, logged in through [Jobs.login] first when not yet known. */
fun Jobs.user(mobile: String) = BackendServer.state.userByMobile(mobile) ?: login(mobile).let { BackendServer.state.userByMobile(mobile)!! }

/** The row of the list [list] that shows [text], once the list laid it out. */
fun Jobs.row(list: androidx.recyclerview.widget.RecyclerView, text: String): View {
    waitFor("a row with \"$text\"") { (0 until list.childCount).any { text in texts(list.getChildAt(it)).joinToString() } }
    return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it).joinToString() }
}

/** Waits until each of [text] is (part of) a text [screen] shows. */
fun Jobs.waitShown(screen: Activity, vararg text: String) =
    try { waitFor(text.joinToString()) { texts(screen).let { shown -> text.all { t -> shown.any { it.contains(t) } } } } }
    catch (e: AssertionError) { throw AssertionError("${e.message}; shown: ${texts(screen)} toast: ${toast()}") }

/** The row of a list that holds [view]. */
fun Jobs.row(view: View): View = if (view.parent is androidx.recyclerview.widget.RecyclerView) view else row(view.parent as View)

/** Taps the view [id] of the popup shown last, once it shows, and lets its dismiss animation run. */
fun Jobs.tapPopup(id: Int) {
    waitFor("the popup") { popup()?.findViewById<View>(id)?.isShown == true }
    popup()!!.findViewById<View>(id).performClick()
    ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS)
}
