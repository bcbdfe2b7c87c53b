/*
 * Sets the payment password. Confirm checks both fields with RegexUtils.isPwdOfPayment and then
 * checks that they match. Only after that does it show a progress dialog and send pay_pass and
 * again through the presenter. onModifyPasswordOfPayment closes the loop by hiding the dialog and
 * showing the server message. On success it records hasPwdOfPayment and returns RESULT_OK, while
 * the back button returns RESULT_CANCELED, so the caller can tell the two apart.
 */
package com.aldevio.taobaoke.ui.mine

import android.app.Activity
import android.graphics.Color
import android.widget.EditText
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.ModifyPasswordOfPaymentPresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_modify_password_of_payment.*

/**
 * description: [支付密码设置和修改]
 **/
@ContentView(R.layout.activity_modify_password_of_payment)
class ModifyPasswordOfPaymentActivity : MvpActivity<MineContract.IModifyPasswordOfPaymentPresenter>(), MineContract.IModifyPasswordOfPaymentView {

    override fun createPresenter(): MineContract.IModifyPasswordOfPaymentPresenter = ModifyPasswordOfPaymentPresenter(this)

    override fun initView() {
        config { 
            darkFont = true
        }
        TitleBar.getTitleBar(this, "设置支付密码").setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            // Setting RESULT_CANCELED explicitly tells the calling screen that nothing was set.
            setResult(Activity.RESULT_CANCELED)
            finishWithAnimation()
        }

        confirmBtn.singleClick {
            val password = findViewById<EditText>(R.id.password).text.toString().trim()
            val passwordConfirm = findViewById<EditText>(R.id.passwordConfirm).text.toString().trim()

            // Both fields are format-checked before they are compared, so the mismatch message
            // only appears when both fields pass isPwdOfPayment.
            if (!RegexUtils.isPwdOfPayment(password)){
                toast("请输入6位数字密码")
                return@singleClick
            }

            if (!RegexUtils.isPwdOfPayment(passwordConfirm)){
                toast("请输入6位数据确认密码")
                return@singleClick
            }

            if (password != passwordConfirm){
                toast("两次输入的密码不一致")
                return@singleClick
            }

            // The dialog is shown only after validation passes, so an early return never leaves it
            // open. It is hidden in onModifyPasswordOfPayment.
            showProgressDialog("密码设置中")
            val body = HttpRequest().apply {
                put("pay_pass", password)
                put("again", passwordConfirm)
            }

            mPresenter?.modifyPasswordOfPayment(body)
        }
    }

    override fun onModifyPasswordOfPayment(result: BaseResult<Any>) {
        hideProgressDialog()
        // The server message is shown on both success and failure. On failure the screen stays
        // open so the user can retry.
        this@ModifyPasswordOfPaymentActivity.toast(result.msg)
        if(result.isSuccess) {
            // Records in the shared SavedData instance that a payment password now exists, before
            // the result is handed back to the caller.
            SavedData.getInstance().hasPwdOfPayment = true
            setResult(Activity.RESULT_OK)
            finishWithAnimation()
        }
    }
}
