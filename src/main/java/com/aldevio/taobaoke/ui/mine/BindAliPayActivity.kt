/*
 * Collects an Alipay name and account, checks them locally, asks the user to confirm in a dialog,
 * and only then hands them to the presenter. createPresenter supplies the mPresenter that the
 * confirm button uses. The presenter's reply comes back through onBindAliPay, which shows the
 * server message and, on success, returns RESULT_OK to the calling screen and closes.
 */
package com.aldevio.taobaoke.ui.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.BindAliPayPresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult

/**
 *  desc   : 绑定支付宝
 */
@ContentView(R.layout.activity_bind_alilay)
class BindAliPayActivity : MvpActivity<MineContract.IBindAliPayPresenter>(), MineContract.IBindAliPayView {

    override fun createPresenter(): MineContract.IBindAliPayPresenter {
        return BindAliPayPresenter(this)
    }

    override fun initView() {
        config{darkFont = true}
        TitleBar.getTitleBar(this, "绑定支付宝").setStatusColor(0)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
    }

    /**
     * The view argument is never read, so every click routed here runs the same validation.
     */
    fun onClick(view: View) {
        val name = findViewById<EditText>(R.id.name).text.toString().trim()
        val aliPayNo = findViewById<EditText>(R.id.aliPayNo).text.toString().trim()
        // Checks run in order, so a blank name is reported even when the account is also bad. An
        // account passes if it matches either the email or the phone pattern; "abc" fails both and
        // shows the account error.
        when {
            name.isBlank() -> toast(this, "支付宝姓名不能为空")
            !RegexUtils.isEmail(aliPayNo) && !RegexUtils.isTel(aliPayNo) -> toast(this, "支付宝账号不正确")
            else -> {
                MessageDialog.build(this)
                        .setTitle("温馨提示")
                        .setMessage("请您确认支付宝信息\n姓名：$name\n账号：$aliPayNo")
                        .setCancelButton("取消")
                        .setConfirmButton("继续绑定") {
                            // If mPresenter is null, the safe call makes the confirm tap do
                            // nothing.
                            mPresenter?.bindAliPay(name, aliPayNo)
                        }
                        .showPopupWindow()
            }
        }
    }

    /**
     * The server message is shown for both success and failure. On failure the screen stays open
     * so the user can retry.
     */
    override fun onBindAliPay(result: BaseResult<String>) {
        toast(this, result.msg)
        if (result.isSuccess()) {
            // RESULT_OK is set only on success, so a caller that opened this screen for a result
            // can tell whether binding happened.
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
