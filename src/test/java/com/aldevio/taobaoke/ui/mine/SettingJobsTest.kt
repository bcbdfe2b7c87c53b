/*
 * Walks each account job of the settings screen against the in-process backend, asserting both
 * what the app shows (a toast or a label) and the user record in BackendServer.state. setting logs
 * a number in, opens SettingActivity and waits until the profile load has put that number into the
 * tel field, so each test starts from loaded data. The phone change and the payment password share
 * a first step, verifyOldPhone, which reads the SMS code straight from the backend's smsCodes map.
 * changePhone finishes the phone route from either verification page. Each test logs in its own
 * numbers, so no two tests share a backend user.
 */
package com.aldevio.taobaoke.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.tapPopup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.ui.usual.LoginActivity
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The account jobs of Mine › settings, each from SettingActivity as the Mine tab opens it. */
@RunWith(AppTestRunner::class)
class SettingJobsTest {

    /**
     * A getter, so every use sees the current backend state.
     */
    private val users get() = BackendServer.state

    private fun setting(mobile: String): SettingActivity {
        Jobs.login(mobile)
        val setting = Jobs.open(SettingActivity::class.java)
        // The tel field holds the mobile only after the profile request returns, so later taps act
        // on a screen that has its data.
        Jobs.waitFor("the profile") { setting.findViewById<TextView>(R.id.tel).text.toString() == mobile }
        return setting
    }

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Done once the latest toast equals text exactly; the quoted text is the label waitFor is
     * given.
     */
    private fun waitForToast(text: String) = Jobs.waitFor("\"$text\"") { Jobs.toast() == text }

    /** Step 1 of the phone and payment password changes: the SMS code to the saved number, then "下一步". */
    private fun verifyOldPhone(setting: SettingActivity, button: Int, mobile: String): ModifyTelActivity1 {
        // button picks the job: the phone change and the payment password both open
        // ModifyTelActivity1 first.
        tap(setting, button)
        val step1 = Jobs.follow(setting, ModifyTelActivity1::class.java)
        tap(step1, R.id.getCodeBtn)
        // The code is sent asynchronously; the test waits for the backend to store one for this
        // number, then types exactly that code.
        Jobs.waitFor("the SMS code") { users.smsCodes.containsKey(mobile) }
        type(step1, R.id.regCode, users.smsCodes.getValue(mobile))
        Jobs.withText(step1.window.decorView, "下一步").performClick()
        // Returns step1 once it has started its next page, so each caller follows from it to the
        // step 2 its button leads to.
        Jobs.waitFor("step 2") { shadowOf(step1).peekNextStartedActivity() != null }
        return step1
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        val setting = setting("13810000100")
        // The token from before the logout, kept to check afterwards that the backend dropped it
        // too.
        val token = SavedData.getInstance().token
        tap(setting, R.id.logoutBtn)
        // The logout goes through only after its confirm dialog is accepted.
        Jobs.tapPopup(R.id.confirm)
        Jobs.waitFor("the login screen") { shadowOf(setting).peekNextStartedActivity() != null }
        Jobs.follow(setting, LoginActivity::class.java)
        assertTrue(SavedData.getInstance().token.isBlank())
        // Both sides are checked: the saved token is blank and the server's tokens map no longer
        // holds the old one.
        assertFalse(users.tokens.containsKey(token))
    }

    @Test
    fun avatarFromTheAlbumIsUploaded() {
        // The storage permission is granted up front, so the avatar flow does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the compressed copy goes to the external cache, mounted as a phone has it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val setting = setting("13810000101")
        // A 40 by 40 JPEG written to the cache is the picture the album hands back.
        val picture = File(setting.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        tap(setting, R.id.flIcon)
        // btnChoice1 is the album choice, as the ACTION_GET_CONTENT check below confirms.
        Jobs.tapPopup(R.id.btnChoice1)
        Jobs.waitFor("the album") { shadowOf(setting).peekNextStartedActivityForResult() != null }
        val album = shadowOf(setting).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        // Returns the picture's file URI as the album's result, which starts the compression and
        // the upload.
        shadowOf(setting).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Done once the backend sets the avatar to an upload/avatar/ path, and the uploads map
        // must then hold a file under that same key.
        Jobs.waitFor("the upload") { users.userByMobile("13810000101")!!.avatar.startsWith("upload/avatar/") }
        assertNotNull(users.uploads[users.userByMobile("13810000101")!!.avatar])
    }

    @Test
    fun nicknameIsChanged() {
        val setting = setting("13810000102")
        tap(setting, R.id.flNickname)
        val modify = Jobs.follow(setting, ModifyNameActivity::class.java)
        type(modify, R.id.content, "新的昵称")
        tap(modify, R.id.confirmBtn)
        waitForToast("昵称修改成功")
        // A successful save toasts and finishes the page, and the backend then holds the new
        // nickname.
        assertTrue(modify.isFinishing)
        assertEquals("新的昵称", users.userByMobile("13810000102")!!.nickname)
    }

    /** Step 2 of the phone change, opened by [from]: the new number [mobile] with its SMS code. */
    private fun changePhone(from: Activity, mobile: String) {
        // from is the page that started step 2: ModifyTelActivity1 on the SMS route, or
        // ModifyTelOtherVerifyActivity on the Alipay route.
        val step2 = Jobs.follow(from, ModifyTelActivity2::class.java)
        type(step2, R.id.tel, mobile)
        tap(step2, R.id.getCodeBtn)
        Jobs.waitFor("the SMS code") { users.smsCodes.containsKey(mobile) }
        type(step2, R.id.regCode, users.smsCodes.getValue(mobile))
        Jobs.withText(step2.window.decorView, "确认修改").performClick()
        waitForToast("手机号已修改")
        // Finding a user under the new number shows that the backend moved the account to it.
        assertNotNull(users.userByMobile(mobile))
    }

    @Test
    fun phoneIsChangedAfterTheOldOneOrTheBoundAlipayIsVerified() {
        val setting = setting("13810000103")
        // The first route moves the account from 13810000103 to 13810000104.
        changePhone(verifyOldPhone(setting, R.id.flModifyTel, "13810000103"), "13810000104")

        // the other route: the bound Alipay account, checked on the phone, stands for the old number
        users.userByMobile("13810000104")!!.apply { zfbName = "张三"; zfbNo = "zhangsan@example.com" }
        // The Alipay details are set on the backend record just above, so the verification has an
        // account to match.
        Thread.sleep(1100)
        tap(setting, R.id.flModifyTel)
        // setting is still the open settings page after the first change, so it starts the second
        // route.
        val other = Jobs.follow(setting, ModifyTelActivity1::class.java).findViewById<TextView>(R.id.otherVerify)
        (other.text as Spanned).getSpans(0, other.text.length, ClickableSpan::class.java).single().onClick(other)
        // The other route is a link inside the otherVerify text; its single ClickableSpan is
        // invoked as a tap on the link would be, and follow starts from the activity that owns the
        // view.
        val alipay = Jobs.follow(other.context as Activity, ModifyTelOtherVerifyActivity::class.java)
        type(alipay, R.id.name, "张三")
        type(alipay, R.id.aliPayNo, "zhangsan@example.com")
        Jobs.withText(alipay.window.decorView, "验证").performClick()
        // A confirm dialog comes between the 验证 tap and the check.
        Jobs.tapPopup(R.id.confirm)
        waitForToast("验证成功")
        // From the Alipay page the number changes again, to 13810000113.
        changePhone(alipay, "13810000113")
    }

    @Test
    fun paymentPasswordIsSetAfterThePhoneIsVerified() {
        val setting = setting("13810000105")
        val step1 = verifyOldPhone(setting, R.id.pwdOfPaymentManage, "13810000105")
        // With the payment-password button, step 1 leads to the password page instead of the
        // new-number page.
        val password = Jobs.follow(step1, ModifyPasswordOfPaymentActivity::class.java)
        type(password, R.id.password, "123456")
        type(password, R.id.passwordConfirm, "123456")
        tap(password, R.id.confirmBtn)
        waitForToast("支付密码设置成功")
        assertEquals("123456", users.userByMobile("13810000105")!!.payPass)
        // The app's own flag is checked as well as the backend's payPass.
        assertTrue(SavedData.getInstance().hasPwdOfPayment)
    }

    @Test
    fun taobaoIsAuthorisedThroughItsPageAndUnbound() {
        val setting = setting("13810000106")
        assertEquals("未授权", setting.findViewById<TextView>(R.id.bindAli).text.toString())
        tap(setting, R.id.flBindAli)
        Jobs.waitFor("the authorisation page") { shadowOf(setting).peekNextStartedActivity() != null }
        val page = Jobs.follow(setting, AlibcWebActivity::class.java)
        // lastLoadedUrl is the authorisation page the web view was told to open.
        val url = shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
        // the page as the web view gets it: the server binds a relation id and hands it to the JS bridge
        val html = java.net.URL(url).readText()
        // Takes the digits that the page's script passes to postRelationId; !! fails the test if
        // the page has no such call.
        val relationId = Regex("postRelationId\\('(\\d+)'\\)").find(html)!!.groupValues[1]
        // Calling the bridge method directly does what the page's script would do, and the
        // relation id ends up in SavedData.
        AlibcWebActivity.AlibcJsInterface(page).postRelationId(relationId)
        assertEquals(relationId, SavedData.getInstance().relationId)

        // A fresh SettingActivity reads the label again from the profile it loads.
        val again = Jobs.open(SettingActivity::class.java)
        Jobs.waitFor("the label") { again.findViewById<TextView>(R.id.bindAli).text.toString() == "已授权" }
        tap(again, R.id.flBindAli)
        // Removing the authorisation also asks for confirmation first.
        Jobs.tapPopup(R.id.confirm)
        waitForToast("已取消淘宝授权")
        Jobs.waitFor("the label") { again.findViewById<TextView>(R.id.bindAli).text.toString() == "未授权" }
    }

    @Test
    fun alipayIsBoundAndUnbound() {
        val setting = setting("13810000107")
        tap(setting, R.id.flBindAliPay)
        val bind = Jobs.follow(setting, BindAliPayActivity::class.java)
        type(bind, R.id.name, "张三")
        type(bind, R.id.aliPayNo, "zhangsan@example.com")
        Jobs.withText(bind.window.decorView, "绑定").performClick()
        // Binding waits for a confirm dialog before it is sent.
        Jobs.tapPopup(R.id.confirm)
        waitForToast("绑定成功")
        assertEquals("zhangsan@example.com", users.userByMobile("13810000107")!!.zfbNo)

        val again = Jobs.open(SettingActivity::class.java)
        Jobs.waitFor("the label") { again.findViewById<TextView>(R.id.bindAliPay).text.toString() == "已绑定" }
        tap(again, R.id.flBindAliPay)
        Jobs.tapPopup(R.id.confirm)
        Jobs.waitFor("the label") { again.findViewById<TextView>(R.id.bindAliPay).text.toString() == "未绑定" }
        // Unbinding clears zfbNo to null on the backend.
        assertEquals(null, users.userByMobile("13810000107")!!.zfbNo)
    }

    @Test
    fun inviterIsLookedUpAndBound() {
        // Logging in 13810000108 first creates the inviter and its invite code; setting then logs
        // in 13810000109, so the binding is made for that user.
        Jobs.login("13810000108")
        val inviter = users.userByMobile("13810000108")!!
        val setting = setting("13810000109")
        tap(setting, R.id.flMySuperior)
        val bind = Jobs.follow(setting, BindSuperiorActivity::class.java)
        // Only typing happens before the wait, so entering the code alone brings up the inviter's
        // card.
        type(bind, R.id.content, inviter.inviteCode)
        Jobs.waitFor("the inviter") { bind.findViewById<View>(R.id.superiorInfoCl).isShown }
        assertEquals(inviter.nickname, bind.findViewById<TextView>(R.id.name).text.toString())
        Jobs.withText(bind.window.decorView, "确认绑定").performClick()
        // The page finishing marks the binding, and the backend's inviterId must then be the
        // inviter's id.
        Jobs.waitFor("the binding") { bind.isFinishing }
        assertEquals(inviter.id, users.userByMobile("13810000109")!!.inviterId)

        val again = Jobs.open(SettingActivity::class.java)
        Jobs.waitFor("the inviter") { again.findViewById<TextView>(R.id.mySuperior).text.toString() == "查看上级信息" }
    }

    @Test
    fun customInviteCodeIsSet() {
        Jobs.login("13810000110")
        // The extra carries an empty current code, the case of a user who has not set one yet.
        val custom = Jobs.open(CustomInviteCodeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CustomInviteCodeActivity::class.java).putExtra("customInviteCode", ""))
        type(custom, R.id.inviteCodeEt, "Mine10")
        // orderBtn is this page's submit button.
        tap(custom, R.id.orderBtn)
        waitForToast("设置成功")
        assertEquals("Mine10", users.userByMobile("13810000110")!!.customInviteCode)
    }

    @Test
    fun cacheIsCleared() {
        // 2048 bytes in the app cache make the measured size start above 0.00B.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "some-cache").apply { writeBytes(ByteArray(2048)) }
        val setting = setting("13810000111")
        // Waits for a measured value, not for the empty or zero label, before clearing.
        Jobs.waitFor("the cache measured") { setting.findViewById<TextView>(R.id.cacheSize).text.toString().let { it.isNotEmpty() && it != "0.00B" } }
        tap(setting, R.id.flClearCache)
        Jobs.tapPopup(R.id.confirm)
        Jobs.waitFor("the cache size") { setting.findViewById<TextView>(R.id.cacheSize).text.toString() == "0.00B" }
        // The file itself must be gone, not only the label reset.
        assertFalse(cached.exists())
    }

    @Test
    fun formsRefuseWrongInputAndTheServerRefusesAWrongCode() {
        // Each form's own check is tried with bad input; only the last case reaches the server.
        val setting = setting("13810000112")
        tap(setting, R.id.flNickname)
        val name = Jobs.follow(setting, ModifyNameActivity::class.java)
        tap(name, R.id.confirmBtn)
        assertEquals("请输入新昵称", Jobs.toast())

        val aliPay = Jobs.open(BindAliPayActivity::class.java)
        type(aliPay, R.id.name, "张三")
        // 12345 is refused as an Alipay account before any request.
        type(aliPay, R.id.aliPayNo, "12345")
        Jobs.withText(aliPay.window.decorView, "绑定").performClick()
        assertEquals("支付宝账号不正确", Jobs.toast())

        val password = Jobs.open(ModifyPasswordOfPaymentActivity::class.java)
        type(password, R.id.password, "123456")
        type(password, R.id.passwordConfirm, "654321")
        tap(password, R.id.confirmBtn)
        assertEquals("两次输入的密码不一致", Jobs.toast())

        val superior = Jobs.open(BindSuperiorActivity::class.java)
        Jobs.withText(superior.window.decorView, "确认绑定").performClick()
        assertEquals("请先填写上级邀请码", Jobs.toast())

        // Opened directly with type tel, step 1 sends the typed code without one being requested;
        // the server refuses it with a toast, and no next page starts.
        val step1 = Jobs.open(ModifyTelActivity1::class.java,
            Intent(RuntimeEnvironment.getApplication(), ModifyTelActivity1::class.java).putExtra("type", "tel"))
        type(step1, R.id.regCode, "000000")
        Jobs.withText(step1.window.decorView, "下一步").performClick()
        waitForToast("验证码错误")
        assertEquals(null, shadowOf(step1).peekNextStartedActivity())
    }
}
