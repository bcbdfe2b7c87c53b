/*
 * Verifies a phone-number change through the user's bound Alipay account. onClick checks the typed
 * name and account locally and asks for confirmation in a dialog. The presenter then fetches the
 * user's profile. onGetMineInfo compares the typed values with the bound ones and, on a match,
 * opens ModifyTelActivity2 and closes this screen. Each step reads the input fields itself.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.ModifyTelOtherVerifyPresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_modify_tel_other_verify.*

@ContentView(R.layout.activity_modify_tel_other_verify)
class ModifyTelOtherVerifyActivity : MvpActivity<MineContract.IModifyTelOtherVerifyPresenter>(),
    MineContract.IModifyTelOtherVerifyView {

    override fun createPresenter(): MineContract.IModifyTelOtherVerifyPresenter = ModifyTelOtherVerifyPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "支付宝账号验证").setStatusColor(0)

        leftImage.setOnClickListener { onBackPressed() }
    }

    fun onClick(view: View) {
        val name = name.text.toString().trim()
        val aliPayNo = aliPayNo.text.toString().trim()

        if (name.isBlank()) {
            toast("支付宝姓名不能为空")
            return
        }

        // The account is rejected only when it matches neither the email nor the phone pattern.
        if (!RegexUtils.isEmail(aliPayNo) && !RegexUtils.isTel(aliPayNo)) {
            toast("支付宝账号不正确")
            return
        }

        MessageDialog.build(this)
            .setTitle("温馨提示")
            .setMessage("请您确认支付宝信息\n姓名：$name\n账号：$aliPayNo")
            .setCancelButton("取消")
            .setConfirmButton("继续验证") {
                showProgressDialog("验证中")
                // onGetMineInfo receives the presenter's result and dismisses the progress dialog
                // shown just above.
                mPresenter?.getMineInfo()
            }
            .showPopupWindow()

    }

    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        hideProgressDialog()

        if (result.isSuccess) {
            // Only an explicit false takes this branch. When data is null, the code goes on to the
            // comparison below, where null never equals the typed strings, so the mismatch message
            // is shown.
            if (result.data?.hasBindAlipay == false) {
                toast("您未绑定支付宝账号，无法通过支付宝账号验证修改手机号")
            } else {
                val name = name.text.toString().trim()
                val aliPayNo = aliPayNo.text.toString().trim()
                // Both trimmed inputs must equal the bound values exactly, with case counted.
                if (name == result.data?.alipayName && aliPayNo == result.data?.alipayAccount) {
                    toast("验证成功")
                    //支付宝 验证成功
                    startActivityWithAnimation(Intent(this, ModifyTelActivity2::class.java))
                    finishWithAnimation()
                } else {
                    toast("您输入的支付宝账号和绑定的账号不一致")
                }
            }
        } else {
            toast("验证失败，请稍后再试")
        }
    }
}
