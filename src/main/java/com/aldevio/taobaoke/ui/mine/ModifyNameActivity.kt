/*
 * Lets the user change their nickname. While typing, input is capped at 15 characters. On confirm,
 * a blank name is rejected and the trimmed name goes to the presenter. The presenter answers
 * through onModifyName, which on success sets a shared refresh flag and closes the screen, and
 * otherwise shows the server message.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.ModifyNamePresenter
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_modity_name.*

/**
 * description: [修改昵称]
 **/
@ContentView(R.layout.activity_modity_name)
class ModifyNameActivity : MvpActivity<MineContract.IModifyNamePresenter>(), MineContract.IModifyNameView {


    override fun createPresenter(): MineContract.IModifyNamePresenter = ModifyNamePresenter(this)

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "修改昵称").setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }

        content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: pasting 20 characters gives length 20. setText keeps the first 15,
                // which fires this listener again with length 15, so the check fails and the loop
                // stops.
                if (s != null && s.length > 15){
                    s.toast("昵称不能超过15个字符")
                    content.setText(s.subSequence(0, 15))
                    // setText moves the cursor, so this puts it back at the end of the 15 kept
                    // characters.
                    content.setSelection(15)
                }
            }
        })

        confirmBtn.singleClick {
            // Trimming first means a name of only spaces counts as blank and never reaches the
            // presenter.
            val newName = content.text.toString().trim()
            if (newName.isBlank()){
                toast("请输入新昵称")
                return@singleClick
            }

            mPresenter?.modifyName(newName)
        }
    }

    override fun onModifyName(result: BaseResult<String>) {
        if (result.isSuccess){
            this.toast("昵称修改成功")
            // Sets a flag in the shared SavedData instance so whatever reads it later knows the
            // name changed.
            SavedData.getInstance().needRefreshMine = true
            finishWithAnimation()
        } else {
            this.toast(result.msg)
        }
    }
}
