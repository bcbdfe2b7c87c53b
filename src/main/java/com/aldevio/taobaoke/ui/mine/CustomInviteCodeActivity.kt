/*
 * Shows either an existing custom invite code or a form for entering a new one, picking the mode
 * from the "customInviteCode" intent extra. A blank or missing extra shows settingContainer
 * (input), and any other value shows showContainer with the code. In input mode the order button
 * checks the trimmed text with RegexUtils and sends it to the presenter, whose reply comes back
 * through onCustomInviteCode. In display mode the same button relaunches this activity with an
 * empty extra. onNewIntent repeats the mode choice when this instance receives a new intent.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.CustomInviteCodePresenter
import com.aldevio.taobaoke.util.RegexUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.blankj.utilcode.util.KeyboardUtils
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_custom_invite_code.*

@ContentView(R.layout.activity_custom_invite_code)
class CustomInviteCodeActivity :
    MvpActivity<MineContract.ICustomInviteCodePresenter>(),
    MineContract.ICustomInviteCodeView {

    // Code received through the intent; a blank value means input mode.
    private var sourceInviteCode = ""

    override fun createPresenter(): MineContract.ICustomInviteCodePresenter = CustomInviteCodePresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "定制邀请码").setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }
        // The branch depends on which container is visible, so it follows the mode chosen from the
        // intent.
        orderBtn.singleClick {
            if (settingContainer.visibility == View.VISIBLE) {
                val inviteCode = inviteCodeEt.text.toString().trim()
                if (!RegexUtils.isCustomInviteCode(inviteCode)) {
                    toast("定制邀请码不符合规范")
                    return@singleClick
                }
                // This dialog is hidden again in onCustomInviteCode, on both success and failure.
                showProgressDialog("定制中")
                KeyboardUtils.hideSoftInput(this)
                mPresenter?.customInviteCode(inviteCode)
            } else {
                // Reopen this screen with an empty code so the input form is shown
                val intent = Intent(this, CustomInviteCodeActivity::class.java)
                // An empty value makes the blank check pick input mode in the launched screen.
                intent.putExtra("customInviteCode", "")
                startActivityWithAnimation(intent)
            }
        }

        // A missing extra becomes "", so the screen starts in input mode.
        sourceInviteCode = intent.getStringExtra("customInviteCode") ?: ""
        if (sourceInviteCode.isBlank()) {
            settingContainer.visibility = View.VISIBLE
            showContainer.visibility = View.GONE
        } else {
            settingContainer.visibility = View.GONE
            showContainer.visibility = View.VISIBLE
            inviteCode.text = sourceInviteCode
        }

        inviteCodeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The count uses trimmed text, so " ab " shows "2/6" and all-space input shows
                // "0/6".
                val code = inviteCodeEt.text.toString().trim()

                if (code.isBlank()) {
                    inputLength.text = "0/6"
                } else {
                    inputLength.text = "${code.length}/6"
                    // Moves the cursor to the end after each change to non-blank text.
                    inviteCodeEt.setSelection(inviteCodeEt.length())
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, an instance reused for a new intent would keep its previous mode and code.
        sourceInviteCode = intent?.getStringExtra("customInviteCode") ?: ""
        if (sourceInviteCode.isBlank()) {
            settingContainer.visibility = View.VISIBLE
            showContainer.visibility = View.GONE
        } else {
            settingContainer.visibility = View.GONE
            showContainer.visibility = View.VISIBLE
            inviteCode.text = sourceInviteCode
        }
    }

    override fun onCustomInviteCode(result: BaseResult<Any>) {
        hideProgressDialog()
        toast(result.msg)
        // On failure the screen stays open with result.msg shown, and the refresh flag is left
        // unchanged.
        if (result.isSuccess) {
            finishWithAnimation()
            SavedData.getInstance().needRefreshMine = true
        }
    }
}
