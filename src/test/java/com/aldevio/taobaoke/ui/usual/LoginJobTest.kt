/*
 * Logs in by phone and SMS code against the in-process backend: first with a wrong code, which
 * must leave no saved token, then with the code the backend stored for the number, which must save
 * the user's token, phone and nickname and open MainActivity.
 */
package com.aldevio.taobaoke.ui.usual

import android.widget.EditText
import android.widget.TextView
import com.aldevio.taobaoke.AppTestRunner
import com.aldevio.taobaoke.Jobs
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.backend.BackendServer
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.SavedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LoginJobTest {

    @Test
    fun phoneLoginWithTheSmsCodeSavesTheUserAndOpensMain() {
        val login = Jobs.open(LoginActivity::class.java)
        val mobile = "13600000001"
        login.findViewById<EditText>(R.id.telEt).setText(mobile)
        // Touches the left drawable of the agreement text, the tick the login form has before a
        // code is requested.
        Jobs.touchLeftDrawable(login.findViewById(R.id.agreementTv))
        login.findViewById<TextView>(R.id.getVerifyCodeTvBtn).performClick()
        Jobs.waitFor("the SMS code") { BackendServer.state.smsCodes.containsKey(mobile) }

        login.findViewById<EditText>(R.id.verifyCodeEt).setText("000000")
        Jobs.withText(login.window.decorView, "登录").performClick()
        // The test waits only for some toast; what counts is that no token was saved.
        Jobs.waitFor("the refusal") { Jobs.toast() != null }
        assertTrue(SavedData.getInstance().token.isBlank())

        Thread.sleep(1100) // canClick lets one tap through a second
        login.findViewById<EditText>(R.id.verifyCodeEt).setText(BackendServer.state.smsCodes.getValue(mobile))
        Jobs.withText(login.window.decorView, "登录").performClick()
        // A successful login finishes the page; the values saved in SavedData must match the
        // backend user.
        Jobs.waitFor("the login") { login.isFinishing }
        assertTrue(SavedData.getInstance().token.isNotBlank())
        assertEquals(mobile, SavedData.getInstance().phone)
        assertEquals(BackendServer.state.userByMobile(mobile)!!.nickname, SavedData.getInstance().nickname)
        Jobs.follow(login, MainActivity::class.java)
    }
}
