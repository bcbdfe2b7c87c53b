/*
 * First step of a phone-number change, also used to verify the phone before changing the payment
 * password. The page masks and shows the stored number and requests an SMS code for it through the
 * presenter. It then checks the entered code. Each request shows a progress dialog that the
 * matching presenter callback hides. A passed check opens the next page for a result, and that
 * result is passed back before this page finishes.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.ModifyTelPresenter
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_tel.*
import java.util.concurrent.TimeUnit

/**
 * 修改手机号
 */
@ContentView(R.layout.activity_modify_tel)
class ModifyTelActivity1 : MvpActivity<MineContract.IModifyTelPresenter>(), MineContract.IModifyTelView {
    /**
     * Read lazily from the "type" extra. A missing extra becomes "type", which takes every
     * non-"tel" branch: the verify title and the payment password page.
     */
    private val type: String by lazy { intent.getStringExtra("type") ?: "type" }

    override fun createPresenter(): MineContract.IModifyTelPresenter = ModifyTelPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        // For example, type "tel" gives the title "修改手机号(1)", while any other value gives "验证手机号".
        val titleName = if (type == "tel") "修改手机号(1)" else "验证手机号"
        TitleBar.getTitleBar(this, titleName).setStatusColor(0)
        leftImage.singleClick {
            finishWithAnimation()
        }
        // The regex masks the first run of 11 digits, so "13512341234" becomes "135 **** 1234". A
        // number with no 11-digit run is shown unchanged.
        val tel = SavedData.getInstance().phone
        // 写入原来旧号码,隐藏中间4位手机号,如135 **** 1234
        originalTel.text = tel.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1 **** $2")
        // 设置底部提示消息
        otherVerify.text = TextSpan(otherVerify.text).first("请点此处")
            .onClick(otherVerify) {
                // This page finishes right after the jump, so going back from the other
                // verification does not return here.
                jumpActivity(ModifyTelOtherVerifyActivity::class.java)
                finishWithAnimation()
            }.textColor(Color.parseColor("#333333")).first("请点此处")
            .underline()
    }


    /**
     * 处理获取验证码和校验验证码的点击事件
     */
    fun onClick(v: View?) {
        // Both branches use the stored number rather than user input, because this page verifies
        // the current phone.
        val tel = SavedData.getInstance().phone
        // Any id other than getCodeBtn, including a null view, is treated as the submit button.
        when (v?.id) {
            R.id.getCodeBtn -> {
                showProgressDialog("获取验证码，请稍候")
                mPresenter?.getSmsCodeData(tel)
            }
            else -> {
                // Trimming means a code made only of spaces is rejected here, before any request
                // is sent.
                val smsCode = regCode.text.toString().trim()
                if (smsCode.isBlank()) {
                    toast(this, "请输入验证码")
                    return
                }
                showProgressDialog("校验验证码，请稍候")
                mPresenter?.checkSmsCode(tel, smsCode)
            }
        }
    }

    override fun onModifyTel(result: BaseResult<String>) {

    }

    /**
     * 处理子页面的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将子页面的处理结果转发给上一页面
        setResult(resultCode)
        finishWithAnimation()
    }

    override fun onGetSmsCodeData(result: BaseResult<String>) {
        hideProgressDialog()
        toast(this, result.msg)
        // The countdown starts only when the code was sent.
        if (!result.isSuccess()) return
        // A count of 60 makes the button count from 60 down to 0.
        countDown(60)
    }

    /**
     * 校验短信验证码
     */
    override fun onCheckSmsCodeData(result: BaseResult<String>) {
        hideProgressDialog()
        if (result.isSuccess) {
            val intent = Intent()
            // 如果type传递过来的不为tel的话,说明是修改支付密码
            if (type == "tel") {
                intent.setClass(this, ModifyTelActivity2::class.java)
                // Request code 0 brings the child's result back to onActivityResult. That forwards
                // the result and finishes this page as well.
                startActivityForResultWithAnimation(intent, 0)
            } else {
                intent.setClass(this, ModifyPasswordOfPaymentActivity::class.java)
                startActivityForResultWithAnimation(intent, 0)
            }
        } else {
            // On failure the page stays open, so the user can retry with another code.
            toast(this, result.msg)
        }
    }

    /**
     * 获取验证码60s倒计时
     */
    private fun countDown(count: Long) {
        // The button is disabled before the first tick, so the user cannot request another code
        // while the countdown runs.
        getCodeBtn.isEnabled = false
        getCodeBtn.setTextColor(Color.parseColor("#999999"))
        // Emits 0 through count, the first one at once and then one per second. With count 60
        // there are 61 ticks showing "重新获取60S" down to "重新获取0S", and completion resets the button
        // about 60 s later.
        Observable.intervalRange(0, count + 1, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { e -> getCodeBtn.text = "重新获取" + (count - e) + "S" }
            .doOnComplete {
                getCodeBtn.isEnabled = true
                getCodeBtn.setTextColor(Color.parseColor("#FFB60000"))
                getCodeBtn.text = "获取验证码"
            }
            .doOnSubscribe { mPresenter?.addSubscription(it) }
            .subscribe()
    }
}
