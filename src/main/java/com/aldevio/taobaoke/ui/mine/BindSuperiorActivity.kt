/*
 * Lets the user type or scan a superior's invite code, looks the code up through the presenter as
 * it changes, shows the matching nickname, and allows binding only after a successful lookup. The
 * code field's tag is a shared flag. Every edit clears it, onGetSuperiorData sets it to true or
 * false, and onClick checks it before binding. A scanned result either fills the field from its
 * "code" query parameter or goes to the presenter, whose reply fills the field. Filling the field
 * fires the text watcher again and starts a fresh lookup.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.TeamMemberEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.BindSuperiorPresenter
import com.aldevio.taobaoke.ui.usual.QRActivity
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLConstraintLayout

/**
 *  desc   : 绑定上级
 */
@ContentView(R.layout.activity_bind_superior)
class BindSuperiorActivity : MvpActivity<MineContract.IBindSuperiorPresenter>(), MineContract.IBindSuperiorView {

    override fun createPresenter(): MineContract.IBindSuperiorPresenter {
        return BindSuperiorPresenter(this)
    }

    override fun initView() {
        config{darkFont = true}
        TitleBar.getTitleBar(this, "绑定上级").setStatusColor(0)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        // Clearing the text fires onTextChanged with an empty sequence, which hides the info panel
        // and resets the tag.
        findViewById<ImageView>(R.id.clear).singleClick {
            findViewById<EditText>(R.id.content).setText("")
        }
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            // The tag is reset before any request so that a code validated before this edit cannot
            // be bound until its new lookup succeeds. Every non-empty change starts a lookup.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<EditText>(R.id.content).tag = null
                sequence?.let {
                    if (it.isNotEmpty()) {
                        mPresenter?.getSuperiorData(it.toString())
                    } else {
                        // Empty text hides the panel and sends no request.
                        findViewById<BLConstraintLayout>(R.id.superiorInfoCl).visibility = View.GONE
                    }
                }
            }

        })
    }

    /**
     * A null view or any id other than scan falls through to the bind branch.
     */
    fun onClick(view: View?) {
        when (view?.id) {
            R.id.scan -> {
                // onActivityResult does not check this request code or the result code, so any
                // returned Intent with a "result" extra is handled.
                startActivityForResultWithAnimation(Intent(this@BindSuperiorActivity, QRActivity::class.java), 1)
            }
            else -> {
                // Only a Boolean true passes. A null tag (after an edit) or false (after a failed
                // lookup) gives the "fill in the code first" toast.
                if (findViewById<EditText>(R.id.content).tag == true) {
                    val content = findViewById<EditText>(R.id.content).text.toString()
                    // The text is sent untrimmed; only a blank value is rejected.
                    if (content.isNotBlank()) {
                        mPresenter?.bindSuperiorInviteCode(content)
                    } else {
                        toast(this@BindSuperiorActivity, "邀请码不能为空")
                    }
                } else {
                    toast(this@BindSuperiorActivity, "请先填写上级邀请码")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            it.getStringExtra("result")?.let { content ->
                if (content.isNotBlank()) {
                    // A scanned string whose query holds code=AB12 yields "AB12" and fills the
                    // field. A plain string such as "AB12" has no query, so the result is null and
                    // the whole string goes to the presenter.
                    val inviteCode = Uri.parse(content).getQueryParameter("code")
                    if (inviteCode.isNullOrBlank()) {
                        mPresenter?.getSuperiorDataByQr(content)
                    } else {
                        findViewById<EditText>(R.id.content).setText(inviteCode)
                        // This moves the cursor to the end. The setText above has already
                        // triggered the lookup through the text watcher.
                        findViewById<EditText>(R.id.content).setSelection(findViewById<EditText>(R.id.content).text.toString().length)
                    }
                }
            }
        }
    }

    /**
     * The message is shown either way; the screen closes only on success.
     */
    override fun onBindSuperiorInviteCode(result: BaseResult<String>) {
        toast(this, result.msg)
        if (result.isSuccess()) {
            finishWithAnimation()
        }
    }

    /**
     * On success the nickname falls back to the placeholder when data or nickName is null. Setting
     * the tag to true is what allows onClick to bind.
     */
    override fun onGetSuperiorData(result: BaseResult<TeamMemberEntity>) {
        if (result.isSuccess()) {
            findViewById<BLConstraintLayout>(R.id.superiorInfoCl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.name).text = result.data?.nickName ?: "暂无昵称"
            findViewById<EditText>(R.id.content).apply {
                tag = true
            }
        } else {
            toast(this, result.msg)
            findViewById<EditText>(R.id.content).apply {
                tag = false
            }
            findViewById<BLConstraintLayout>(R.id.superiorInfoCl).visibility = View.GONE
        }
    }

    /**
     * A successful reply with null data changes nothing. Otherwise setting the text starts the
     * usual lookup, which then decides the tag.
     */
    override fun onGetSuperiorDataByQr(result: BaseResult<String>) {
        if (result.isSuccess()) {
            result.data?.let {
                findViewById<EditText>(R.id.content).setText(it)
                findViewById<EditText>(R.id.content).setSelection(findViewById<EditText>(R.id.content).text.toString().length)
            }
        } else {
            toast(this, result.msg)
        }
    }

}
