/*
 * Completes a third-party sign-in by collecting a phone number, SMS verification code and optional
 * invite code, sent along with the openId and unionId from the launching intent. Each button click
 * goes through onClick, which validates input and calls the presenter. The presenter callbacks
 * then chain login, a task request and a user-info fetch before MainActivity opens. The progress
 * dialog shown on submit stays up across that chain until a failure or the final callback hides
 * it. After a successful SMS request, a countdown timer disables the verify-code button for about
 * a minute.
 */
package com.aldevio.taobaoke.ui.usual

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.UsualContract
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.entity.LoginResult
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.canClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.usual.LoginPresenter
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_improve_info.*

@ContentView(R.layout.activity_improve_info)
class ImproveInfoActivity : MvpActivity<UsualContract.ILoginPresenter>(), UsualContract.ILoginView {
    // A missing extra becomes an empty string, so the login request always carries both the openid
    // and unionid keys.
    private val openId: String by lazy { intent.getStringExtra("openId") ?: "" }
    private val unionId: String by lazy { intent.getStringExtra("unionId") ?: "" }

    override fun createPresenter(): UsualContract.ILoginPresenter {
        return LoginPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "完善信息").setStatusColor()
        leftImage.setOnClickListener {
            finishWithAnimation()
        }
        // All three buttons share onClick with checkLogin false, and the view id then selects the
        // action.
        for (button in arrayOf(getVerifyCodeTvBtn, buyInviteCodeTvBtn, submitTvBtn)) button.setOnClickListener {
            onClick(it, false)
        }
    }

    fun onClick(view: View, checkLogin: Boolean) {
        if (!view.canClick(checkLogin)) return
        // The invite-code button only shows an info dialog, returning before the phone number is
        // read.
        if (view.id == R.id.buyInviteCodeTvBtn) {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("若您为平台新用户，您可以填写上级邀请码；您也可以花费9.9元生成属于自己的邀请码；否则您将无法使用本软件。")
                .setVisibility {
                }.show()
            return
        }
        val tel = telEt.text.toString().trim()
        // Any id other than the verify-code button, here only submitTvBtn, takes the submit
        // branch.
        when (view.id) {
            //获取验证码
            R.id.getVerifyCodeTvBtn -> {
                if (!RegexUtils.isTel(tel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                KeyboardUtils.hideSoftInput(this)
                showProgressDialog("获取验证码")
                mPresenter?.getSmsCodeData(tel)
            }
            //注册
            else -> {
                if (!RegexUtils.isTel(tel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                val verifyCode = verifyCodeEt.text.toString().trim()
                if (verifyCode.isBlank()) {
                    toast(this, "请输入验证码")
                    return
                }
                // The invite code is sent as entered, even when blank, unlike the phone and
                // verification code, which are checked first.
                val inviteCode = this.inviteCode.text.toString().trim()
                showProgressDialog("完善中")
                mPresenter?.login(HttpRequest().apply {
                    this["mobile"] = tel
                    this["verification_code"] = verifyCode
                    this["invite_code"] = inviteCode
                    this["openid"] = openId
                    this["unionid"] = unionId
                })
            }
        }
    }

    // The dialog is hidden and the server message shown on both outcomes; only success starts the
    // countdown.
    override fun onGetSmsCodeData(result: BaseResult<String>) {
        hideProgressDialog()
        toast(this, result.msg)
        if (!result.isSuccess()) return
        // The extra 500 ms keeps the first label at 60 rather than 59, since onTick floors
        // millisUntilFinished / 1000; for example, 60500 ms gives "60S".
        countDown(60 * 1000L + 500L)
    }

    override fun onLogin(result: BaseResult<LoginResult>) {
        if (result.isSuccess()) {
            // On success the progress dialog stays up until onDoTask fails or onGetMineInfo ends.
            // A null data field hides the dialog and returns without saving the login. The token is
            // saved before the task request, which needs it.
            SavedData.getInstance().saveLoginResult(result.data ?: run {
                hideProgressDialog()
                toast(this, result.msg)
                return
            })
            mPresenter?.doTask(HttpRequest().apply {
                this["weixin"] = true
            })
        } else {
            hideProgressDialog()
            toast(this, result.msg)
        }
    }

    // This screen does nothing with the WeChat auth-code callback.
    override fun onUploadWeChatAuthCode(result: BaseResult<LoginResult>) {
    }

    // After the parent handling, success moves on to the user-info fetch and leaves the dialog
    // showing; failure hides it without a toast.
    override fun onDoTask(result: BaseResult<Any>) {
        super.onDoTask(result)
        if (result.isSuccess()) {
            mPresenter?.getMineInfo()
        } else {
            hideProgressDialog()
        }
    }

    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // A null data field returns without saving, navigating or showing a toast.
            SavedData.getInstance().saveUserInfoData(result.data ?: return)
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            toast(this, result.msg)
        }
    }

    // Finishing on every stop means that opening MainActivity, or any other stop such as going to
    // the background, closes this screen.
    override fun onStop() {
        super.onStop()
        finish()
    }

    // The timer is kept in a field so a new countdown can cancel the previous one and onDestroy
    // can stop it.
    private var countDownTimer: CountDownTimer? = null

    /**
     * 启动倒计时等待控件
     */
    private fun countDown(count: Long) {
        getVerifyCodeTvBtn.isEnabled = false
        getVerifyCodeTvBtn.setTextColor(Color.parseColor("#999999"))
        // Cancelling first prevents two timers from writing to the same button text.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(count, 1000L) {
            override fun onFinish() {
                getVerifyCodeTvBtn.isEnabled = true
                getVerifyCodeTvBtn.setTextColor(Color.parseColor("#FFB60000"))
                getVerifyCodeTvBtn.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                getVerifyCodeTvBtn.text = "重新获取${millisUntilFinished / 1000}S"
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops pending ticks or onFinish from updating the button after the
        // activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
