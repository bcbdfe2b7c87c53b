/*
 * Covers the start-up prompts and the sign-in paths outside the phone form: the policy dialog, the
 * invite-code purchase, an expired session, WeChat sign-in followed by the profile form, and
 * several screens reached from Main or About. Tests set up each case by writing SavedData and
 * BackendServer.state directly, and drive popups through Jobs.popup and tapPopup. Shared values
 * that a test changes, PayTask.resultStatus and the backend's version entry, are put back in
 * finally blocks, so later tests see them as they were.
 */
package com.aldevio.taobaoke.ui.usual

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.webkit.WebView
import android.widget.RadioButton
import cn.jpush.android.api.JPushInterface
import com.aldevio.taobaoke.ui.index.SearchActivity
import com.aldevio.taobaoke.ui.mine.AboutUsActivity
import com.aldevio.taobaoke.ui.mine.BindSuperiorActivity
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import com.alipay.sdk.app.PayTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.tapPopup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start's prompts and the WeChat login with the profile completion after it. */
@RunWith(AppTestRunner::class)
class UsualJobsTest {

    /**
     * A getter for the running application, read at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * True only when a popup is up and the view with id inside it is shown; null at either step
     * gives false.
     */
    private fun popupShows(id: Int) = Jobs.popup()?.findViewById<View>(id)?.isShown == true

    @Test
    fun agreeingToThePolicySavesItAndOffersTheLogin() {
        val main = Jobs.open(MainActivity::class.java)
        // A fresh start shows the policy dialog; agreeing saves the flag, and the dialog then
        // offers toLogin.
        Jobs.tapPopup(R.id.agree)
        assertTrue(SavedData.getInstance().hasShowAgreement)
        Jobs.tapPopup(R.id.toLogin)
        Jobs.waitFor("the login screen") { shadowOf(main).peekNextStartedActivity() != null }
        Jobs.follow(main, LoginActivity::class.java)
    }

    @Test
    fun refusingThePolicyLeavesTheApp() {
        val main = Jobs.open(MainActivity::class.java)
        Jobs.tapPopup(R.id.refuse)
        // Refusing finishes Main and leaves the flag unset.
        assertTrue(main.isFinishing)
        assertTrue(!SavedData.getInstance().hasShowAgreement)
    }

    /** Taps the row [name] of the payment choice shown last. */
    private fun choosePayment(name: String) {
        // Waits until the payment popup's list has its two rows before looking one up by text.
        Jobs.waitFor("the payment choice") { Jobs.popup()?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 2 }
        var row: View = Jobs.withText(Jobs.popup()!!, name)
        // Climbs from the text view up to the direct child of the RecyclerView, so the click goes
        // to the row and not to its label.
        while ((row.parent as View) !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    @Test
    fun buyingAnInviteCodeOrdersItAndAPaidOneGivesTheUserAnInviter() {
        // The agreement is marked as seen, so the policy dialog does not come before the invite
        // popup.
        SavedData.getInstance().hasShowAgreement = true
        Jobs.login("13810000130")
        // a user with neither an inviter nor an invite code of one's own is asked to buy one
        SavedData.getInstance().inviteCode = ""
        // Kept as a controller so that the running home can later be handed a new intent; setup
        // and visible bring it to the resumed state.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        Jobs.tapPopup(R.id.buyNowBtn)
        choosePayment("支付宝")
        // The Alipay attempt without success returns to the buy popup, leaving one unpaid top-up
        // of 9.90 on the backend.
        Jobs.waitFor("the unpaid order") { popupShows(R.id.buyNowBtn) }
        val topUp = BackendServer.state.userByMobile("13810000130")!!.topUps.single()
        assertEquals("9.90" to false, topUp.money to topUp.paid)

        // WeChat Pay needs the WeChat app, which this phone lacks
        Jobs.tapPopup(R.id.buyNowBtn)
        choosePayment("微信")
        assertEquals("检测到未安装微信,请您安装后再试！", Jobs.toast())
        // The WeChat choice adds no top-up, so the count stays at 1.
        assertEquals(1, BackendServer.state.userByMobile("13810000130")!!.topUps.size)

        // paid: the app goes back to its one home screen, which then knows the user has an inviter
        PayTask.resultStatus = "9000"
        // The result status is set only for this payment; finally puts back 6001, so a failure
        // here cannot leave it set for later tests.
        try {
            choosePayment("支付宝")
            Jobs.waitFor("the payment") { Jobs.toast() == "付款成功" }
        } finally {
            PayTask.resultStatus = "6001"
        }
        // Paying starts MainActivity again; the intent is taken off the queue so it can be
        // delivered by hand.
        Jobs.waitFor("the way home") { shadowOf(home.get()).peekNextStartedActivity() != null }
        val intent = shadowOf(home.get()).nextStartedActivity
        // the system hands a singleTask activity's intent to the one that runs
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(intent.component!!, 0).launchMode)
        // As the system would for a singleTask activity, the intent goes to the running home
        // through newIntent, and handling it sets hasHigherLevel.
        home.newIntent(intent)
        assertTrue(SavedData.getInstance().hasHigherLevel)
    }

    @Test
    fun anExpiredSessionClearsTheTokenAndAsksToLogInAgain() {
        SavedData.getInstance().hasShowAgreement = true
        // With a token the backend has not issued, opening settings ends in the login popup and
        // clears the saved token.
        SavedData.getInstance().token = "expired"
        val setting = Jobs.open(com.aldevio.taobaoke.ui.mine.SettingActivity::class.java)
        Jobs.waitFor("the login tip") { popupShows(R.id.close) }
        assertTrue(SavedData.getInstance().token.isBlank())
        Jobs.tapPopup(R.id.toLogin)
        Jobs.waitFor("the login screen") { shadowOf(setting).peekNextStartedActivity() != null }
        Jobs.follow(setting, LoginActivity::class.java)
    }

    /** The intent WeChat starts WXEntryActivity with after the user allowed the sign-in. */
    private fun weChatAuthorised(code: String): Intent {
        val content = "weixin://sendresp"
        // The intent carries the SendAuth response, with the given code written into its bundle,
        // together with the message fields the WeChat SDK reads from an intent like this.
        return Intent(app, WXEntryActivity::class.java)
            .putExtras(Bundle().also { SendAuth.Resp().apply { this.code = code }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
    }

    @Test
    fun weChatLoginOfANewAccountCompletesThePhoneAndLogsIn() {
        SavedData.getInstance().hasShowAgreement = true
        // Built through a controller so the test can pause and resume the login page around
        // WeChat's answer.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup().visible()
        val login = controller.get()
        Jobs.touchLeftDrawable(login.findViewById(R.id.agreementTv))
        login.findViewById<View>(R.id.wxLoginTvBtn).performClick()
        // With no WeChat app, the button only toasts; the rest of the flow starts WXEntryActivity
        // with the answer directly.
        assertEquals("未安装微信,无法使用微信登录", Jobs.toast())

        // WeChat answers with the authorisation code; the login screen sends it when it comes back to the front
        controller.pause()
        // WXEntryActivity finishes as soon as it has taken the answer.
        assertTrue(Jobs.open(WXEntryActivity::class.java, weChatAuthorised("wx-code-131")).isFinishing)
        controller.resume()
        Jobs.waitFor("the profile form") { shadowOf(login).peekNextStartedActivity() != null }
        val improve = Jobs.follow(login, ImproveInfoActivity::class.java)

        val mobile = "13810000131"
        improve.findViewById<EditText>(R.id.telEt).setText(mobile)
        improve.findViewById<View>(R.id.getVerifyCodeTvBtn).performClick()
        Jobs.waitFor("the SMS code") { BackendServer.state.smsCodes.containsKey(mobile) }
        improve.findViewById<EditText>(R.id.verifyCodeEt).setText(BackendServer.state.smsCodes.getValue(mobile))
        improve.findViewById<View>(R.id.submitTvBtn).performClick()
        // Submitting the number with its code binds it to the WeChat account and opens Main.
        Jobs.waitFor("the main screen") { shadowOf(improve).peekNextStartedActivity() != null }
        Jobs.follow(improve, MainActivity::class.java)
        assertEquals(mobile, SavedData.getInstance().phone)
        val user = BackendServer.state.userByMobile(mobile)!!
        // The new account has an openid, and its weixin task is counted once.
        assertTrue(user.openid.isNotBlank())
        assertEquals(1, user.taskCounts["weixin"])

        // the same WeChat account logs in straight away the next time
        SavedData.getInstance().clearUserInfo()
        // Not made visible this time; pausing and resuming around the answer is enough for the
        // page to send the code and finish.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup()
        again.pause()
        Jobs.open(WXEntryActivity::class.java, weChatAuthorised("wx-code-131"))
        again.resume()
        Jobs.waitFor("the login") { again.get().isFinishing }
        Jobs.follow(again.get(), MainActivity::class.java)
        assertEquals(mobile, SavedData.getInstance().phone)
    }

    @Test
    fun profileFormChecksItsInput() {
        val improve = Jobs.open(ImproveInfoActivity::class.java)
        // A seven-digit number is refused before any code request; a valid number without a code
        // is refused at submit; leftImage closes the form.
        improve.findViewById<EditText>(R.id.telEt).setText("1381000")
        improve.findViewById<View>(R.id.getVerifyCodeTvBtn).performClick()
        assertEquals("请输入正确的手机号", Jobs.toast())
        improve.findViewById<EditText>(R.id.telEt).setText("13810000132")
        improve.findViewById<View>(R.id.submitTvBtn).performClick()
        assertEquals("请输入验证码", Jobs.toast())
        improve.findViewById<View>(R.id.leftImage).performClick()
        assertTrue(improve.isFinishing)
    }

    @Test
    fun startOfALoggedInUserReportsThePushTaskAndRegistersPush() {
        SavedData.getInstance().hasShowAgreement = true
        Jobs.login("13810000133")
        Jobs.open(MainActivity::class.java)
        val user = BackendServer.state.userByMobile("13810000133")!!
        // The start reports the push task, and the backend's coin count for this user reaches 30;
        // JPushInterface.tags must then be exactly the user's id.
        Jobs.waitFor("the push task") { user.coin == 30 }
        assertEquals(setOf(user.id), JPushInterface.tags)
    }

    @Test
    fun notificationsTurnedOffArePromptedOnceAndLeadToTheirSettings() {
        SavedData.getInstance().hasShowAgreement = true
        Jobs.login("13810000134")
        // Notifications are turned off through the NotificationManager shadow, so Main shows its
        // prompt; the switch button starts the notification settings action and saves the prompted
        // flag.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = Jobs.open(MainActivity::class.java)
        Jobs.tapPopup(R.id.switchBtn)
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(main).nextStartedActivity.action)
        assertTrue(SavedData.getInstance().hasPromptOpenNotification)
    }

    @Test
    fun aboutOffersANewerVersion() {
        // The shared version entry gets version_code 41, so About finds a newer version; finally
        // puts back 40.
        val version = BackendServer.state.data["version"].asJsonObject
        version.addProperty("version_code", 41)
        try {
            Jobs.login("13810000135")
            // Storage permission is granted up front, as in the avatar test, so the update path
            // does not stop at a request.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            Jobs.open(AboutUsActivity::class.java)
            Jobs.waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue("修复已知问题" in Jobs.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        } finally {
            version.addProperty("version_code", 40)
        }
    }

    @Test
    fun copiedTextOffersASearchOnThePlatformChosen() {
        Jobs.login("13810000136")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clip is read once the screen comes up; idling 1.5 seconds of looper time lets that
        // delayed check run, and the app empties the clip after reading it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "夏季连衣裙"))
        val about = Jobs.open(AboutUsActivity::class.java)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        Jobs.waitFor("the search prompt") { popupShows(R.id.platformGroup) }
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Choosing Taobao starts SearchActivity with the copied text as its keyword extra.
        Jobs.popup()!!.findViewById<RadioButton>(R.id.rbTaobao).performClick()
        val search = shadowOf(about).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component?.className)
        assertEquals("夏季连衣裙", search.getStringExtra("keyword"))
    }

    @Test
    fun customerServiceShowsItsQrCodeAndCopiesTheWeChatId() {
        SavedData.getInstance().hasShowAgreement = true
        Jobs.login("13810000137")
        val main = Jobs.open(MainActivity::class.java)
        main.findViewById<View>(R.id.customerService).performClick()
        // The copy button puts the service's WeChat id on the clipboard and confirms with a toast.
        Jobs.tapPopup(R.id.copyWeChatNo)
        assertEquals("kefu_service01", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", Jobs.toast())
    }

    @Test
    fun aboutOpensTheServiceAgreementPage() {
        Jobs.login("13810000138")
        val about = Jobs.open(AboutUsActivity::class.java)
        about.findViewById<View>(R.id.agreement).performClick()
        // The agreement entry opens WebActivity, and its web view loads the registration service
        // policy page.
        val web = Jobs.follow(about, WebActivity::class.java)
        assertEquals("https://api.app.example/api/common/regServicePolicy",
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun scanningWithoutACameraEndsAtItsErrorAndAScannedCodeFillsInTheInviter() {
        Jobs.login("13810000139")
        val inviteCode = BackendServer.state.userByMobile("13810000139")!!.inviteCode
        // The first login creates the inviter and yields its code; 13810000140 is then the user
        // who binds.
        Jobs.login("13810000140")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val bind = Jobs.open(BindSuperiorActivity::class.java)
        bind.findViewById<View>(R.id.scan).performClick()
        // The scan intent is kept before follow takes it off the queue, so the result can be
        // delivered against it.
        val toScan = shadowOf(bind).peekNextStartedActivityForResult().intent
        val scan = Jobs.follow(bind, QRActivity::class.java)
        // Even with the camera permission granted, QRActivity finishes at once with the error
        // toast.
        assertTrue(scan.isFinishing)
        assertEquals("扫描失败,请检查相机权限或者是否被占用", Jobs.toast())

        // what a phone's camera reads from the inviter's code, handed back as the scan's result
        shadowOf(bind).receiveResult(toScan, Activity.RESULT_OK, Intent().putExtra("result", inviteCode))
        // The returned code fills the content field and brings up the inviter card, as typing it
        // does on the same page.
        Jobs.waitFor("the inviter") { bind.findViewById<View>(R.id.superiorInfoCl).isShown }
        assertEquals(inviteCode, bind.findViewById<EditText>(R.id.content).text.toString())
    }
}
