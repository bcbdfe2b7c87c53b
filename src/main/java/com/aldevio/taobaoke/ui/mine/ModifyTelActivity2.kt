/*
 * Second step of the phone change, where the user enters a new number and the SMS code sent to it.
 * Both actions check the number with RegexUtils.isTel before the presenter is called. Code
 * submission also requires a non-blank code. A successful change sets the needRefreshMine flag and
 * finishes the page. The code countdown is held in this activity's own CompositeDisposable, which
 * is cleared when the activity is destroyed.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.ModifyTelPresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_modify_tel2.*
import java.util.concurrent.TimeUnit

/**
 * 修改手机号第二页，实际修改手机号在此
 */
@ContentView(R.layout.activity_modify_tel2)
class ModifyTelActivity2 : MvpActivity<MineContract.IModifyTelPresenter>(), MineContract.IModifyTelView {
    /**
     * Holds the countdown subscription so onDestroy can stop its ticks from updating the views.
     */
    private val compositeDisposable = CompositeDisposable() // 防内存泄漏

    override fun createPresenter(): MineContract.IModifyTelPresenter = ModifyTelPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "修改手机号(2)").setStatusColor(0)
        leftImage.setOnClickListener { onBackPressed() }
    }

    /**
     * 同时处理获取验证码和修改手机号的点击事件
     */
    fun onClick(v: View?) {
        // "this.tel" refers to the input view, while the local val shadows it with the trimmed
        // text.
        val tel = this.tel.text.toString().trim()
        when (v?.id) {
            R.id.getCodeBtn -> {
                if (!RegexUtils.isTel(tel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                showProgressDialog("获取验证码，请稍候")
                mPresenter?.getSmsCodeData(tel)
            }
            else -> {
                // The number is validated again on submit, because it may have been edited after
                // the code was requested.
                if (!RegexUtils.isTel(tel)) {
                    toast(this, "请输入正确的手机号")
                    return
                }
                val smsCode = regCode.text.toString().trim()
                if (smsCode.isBlank()) {
                    toast(this, "请输入验证码")
                    return
                }
                showProgressDialog("修改中，请稍候")
                // Sends the new number together with its code. onModifyTel handles the reply.
                mPresenter?.modifyTel(tel, smsCode)
            }
        }
    }

    override fun onCheckSmsCodeData(result: BaseResult<String>) {

    }

    /**
     * Hides the dialog shown in onClick and shows the server message whether the request succeeded
     * or failed.
     */
    override fun onGetSmsCodeData(result: BaseResult<String>) {
        hideProgressDialog()
        toast(this, result.msg)
        // The countdown starts only when the code was sent.
        if (!result.isSuccess()) return
        countDown(60)
    }

    override fun onModifyTel(result: BaseResult<String>) {
        hideProgressDialog()
        toast(this, result.msg)
        // On failure the page stays open with the entered values, so the user can correct them.
        if (result.isSuccess) {
            finishWithAnimation()
            // Set only on success, after finishWithAnimation is called.
            SavedData.getInstance().needRefreshMine = true
        }
    }

    /**
     * 获取验证码60s倒计时
     */
    private fun countDown(count: Long) {
        getCodeBtn.isEnabled = false
        getCodeBtn.setTextColor(Color.parseColor("#999999"))
        // Same timing as on page 1: count 60 gives 61 ticks, from "重新获取60S" down to "重新获取0S",
        // before the button is re-enabled.
        Observable.intervalRange(0, count + 1, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { e -> getCodeBtn.text = "重新获取" + (count - e) + "S" }
            .doOnComplete {
                getCodeBtn.isEnabled = true
                getCodeBtn.setTextColor(Color.parseColor("#FFB60000"))
                getCodeBtn.text = "获取验证码"
            }
            .doOnSubscribe { compositeDisposable.add(it) }
            .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes a countdown that is still running, so later ticks cannot touch the
        // views of a destroyed activity.
        compositeDisposable.clear()
    }

}
