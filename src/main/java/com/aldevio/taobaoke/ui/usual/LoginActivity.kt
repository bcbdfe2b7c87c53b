/*
 * Runs the login screen, with phone plus SMS code login and WeChat authorization login, both gated
 * on the user ticking the agreement text. Button taps go through onClick, which validates input,
 * shows a progress dialog and calls the presenter. The presenter answers through the on*
 * callbacks. A successful login stores the token, then fetches the user's info, and only after
 * that opens MainActivity. WeChat login is resumed in onResume from an auth code held in
 * SavedData. Both paths end in onLogin.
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
import com.aldevio.taobaoke.ext.drawableClick
import com.aldevio.taobaoke.ext.setTextSpan
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.usual.LoginPresenter
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TextSpan
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*
import java.util.UUID

@ContentView(R.layout.activity_login)
class LoginActivity : MvpActivity<UsualContract.ILoginPresenter>(), UsualContract.ILoginView {
    /**
     * Holds at most one running resend countdown; countDown cancels the old one before replacing
     * it, and onDestroy cancels it so no tick touches the button after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onDoTask(result: BaseResult<Any>) {
        super.onDoTask(result)
    }

    override fun createPresenter(): UsualContract.ILoginPresenter = LoginPresenter(this)

    override fun initView() {
        config {
            it.fullScreen = true
        }
        // The selected state of agreementTv is the consent flag that onClick checks. Tapping its
        // drawable flips that state.
        agreementTv.background = null
        agreementTv.setTextSpan(
            TextSpan(agreementTv.text.toString())
                .first("《用户协议》")
                .onClick(agreementTv) {
                    WebActivity.openUrl(
                        this@LoginActivity,
                        "https://api.app.example/api/common/regServicePolicy"
                    )
                }
                .textColor(Color.parseColor("#FFB60000"))
                .first("《隐私政策》")
                .onClick(agreementTv) {
                    WebActivity.openUrl(
                        this@LoginActivity,
                        "https://api.app.example/api/common/regServicePolicy"
                    )
                }
                .textColor(Color.parseColor("#FFB60000"))
        )?.drawableClick {
            this.isSelected = !this.isSelected
            true
        }
    }

    fun onClick(view: View) {
        // canClick(false) is checked before anything else, so a rejected click does nothing at
        // all, not even show the agreement dialog.
        if (!view.canClick(false))
            return
        // The invite-code info button is handled before the consent check, so it works even when
        // the agreement is not ticked.
        if (view.id == R.id.buyInviteCodeTvBtn) {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("若您为平台新用户，您可以填写上级邀请码；您也可以花费9.9元生成属于自己的邀请码；否则您将无法使用本软件。")
                .show()
            return
        }
        if (!agreementTv.isSelected) {
            MessageDialog.build(this)
                .setTitle("温馨提示")
                .setMessage("您的隐私权益对我们至关重要！为维护您隐私权益。请您在阅读、同意相关协议后，继续使用本软件。")
                .show()
            return
        }
        // Read once here and shared by the SMS and login branches. The WeChat branch ignores it.
        val phone = telEt.text.toString().trim()
        when (view.id) {
            R.id.getVerifyCodeTvBtn -> {
                if (!RegexUtils.isTel(phone)) {
                    toast("请输入正确的手机号")
                    return
                }
                KeyboardUtils.hideSoftInput(this)
                showProgressDialog("获取验证码")
                mPresenter?.getSmsCodeData(phone)
            }
            R.id.wxLoginTvBtn -> {
                val api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true)
                api.registerApp("WX_APP_ID_PLACEHOLDER")
                if (!api.isWXAppInstalled) {
                    toast("未安装微信,无法使用微信登录")
                    return
                }
                // 请求微信授权，state 为随机串用于标识本次请求
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // A fresh random UUID is used as the state on each request.
                req.state = UUID.randomUUID().toString()
                api.sendReq(req)
            }
            else -> {
                if (!RegexUtils.isTel(phone)) {
                    toast("请输入正确的手机号")
                    return
                }
                val verifyCode = verifyCodeEt.text.toString().trim()
                if (verifyCode.isBlank()) {
                    toast("请输入验证码")
                    return
                }
                val inviteCode = inviteCodeEt.text.toString().trim()
                showProgressDialog("登录中")
                val request = HttpRequest()
                request["mobile"] = phone
                request["verification_code"] = verifyCode
                // The invite code is optional here and is sent even when empty.
                request["invite_code"] = inviteCode
                mPresenter?.login(request)
            }
        }
    }

    override fun onGetSmsCodeData(result: BaseResult<String>) {
        hideProgressDialog()
        toast(result.msg)
        if (!result.isSuccess()) return
        // Example: with 60500 ms and 1000 ms ticks, the first onTick sees about 60500 ms, and
        // 60500 / 1000 shows 60 rather than 59.
        countDown(60500)
    }

    override fun onUploadWeChatAuthCode(result: BaseResult<LoginResult>) {
        // WeChat login results share phone login handling, including the blank-token redirect.
        onLogin(result)
    }

    /**
     * The progress dialog stays open when a token arrives, because onGetMineInfo hides it at the
     * end of the chain. Every other path hides it here.
     */
    override fun onLogin(result: BaseResult<LoginResult>) {
        if (result.isSuccess()) {
            val data = result.data
            if (data is LoginResult) {
                // 没有Token时需先完善信息
                if (data.token.isNullOrBlank()) {
                    hideProgressDialog()
                    toast("请完善信息")
                    startActivity(Intent(this, ImproveInfoActivity::class.java).apply {
                        putExtra("openId", result.data?.openId ?: "")
                        putExtra("unionId", result.data?.unionId ?: "")
                    })
                    return
                }
                // The token must be stored before getMineInfo, which presumably needs it to be
                // authorized.
                SavedData.getInstance().token = data.token
                mPresenter?.getMineInfo()
            } else {
                hideProgressDialog()
                toast(result.msg)
            }
        } else {
            hideProgressDialog()
            toast(result.msg)
        }
    }

    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        hideProgressDialog()
        if (result.isSuccess()) {
            // A success with null data returns silently. The dialog is already hidden, but there
            // is no toast and no navigation.
            val data = result.data ?: return
            SavedData.getInstance().saveUserInfoData(data)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            toast(result.msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // On every resume, all other activities in the list are finished, leaving this as the only
        // one.
        ActivityUtils.getActivityList().forEach {
            if (it !is LoginActivity) it.finish()
        }
        val wechatAuthCode = SavedData.getInstance().wechatAuthCode
        if (!wechatAuthCode.isNullOrBlank()) {
            showProgressDialog("登录中")
            // The stored code is cleared before the upload, so a later resume does not send the
            // same code again.
            SavedData.getInstance().wechatAuthCode = ""
            mPresenter?.uploadWeChatAuthCode(wechatAuthCode)
        }
    }

    /**
     * Disables the button and greys it until onFinish restores its colour, text and enabled state.
     * Each tick shows the whole seconds left.
     */
    private fun countDown(count: Long) {
        getVerifyCodeTvBtn.isEnabled = false
        getVerifyCodeTvBtn.setTextColor(Color.parseColor("#999999"))
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(count, 1000) {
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
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
