/*
 * Lets the user withdraw their account balance. Each resume or pull-to-refresh asks the presenter
 * for user info. onGetMineInfo then stores the available balance, sets the amount filter's
 * maxValue from it, and either fills masked Alipay details or offers to bind Alipay. The withdraw
 * button checks the entered amount and a busy flag before calling the presenter. onWithdrawal
 * clears the flag and, on success, either reports a pending "withdrawal" task through doTask or
 * marks the mine page for refresh and closes; onDoTask closes the screen in both of its branches.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.MessageDialog
import com.aldevio.taobaoke.dialog.WaitWithdrawalDialog
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.WithdrawalPresenter
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.InputMoneyFilter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 *余额提现
 */
@ContentView(R.layout.activity_withdrawal)
class WithdrawalActivity : MvpActivity<MineContract.IWithdrawalPresenter>(), MineContract.IWithdrawalView {
    /**
     * Blocks a second request while one is in flight; set just before the presenter call and
     * cleared only in onWithdrawal.
     */
    private var withdrawaling = false
    private val inputMoneyFilter by lazy { InputMoneyFilter() }
    /**
     * Balance text from the last successful user info; until that arrives "withdraw all" parses
     * "0.00" and reports no balance.
     */
    private var mEnableMoney = "0.00"

    override fun createPresenter(): MineContract.IWithdrawalPresenter {
        return WithdrawalPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }

        val titleBar = TitleBar.getTitleBar(this, "提现")
        titleBar.setRightText("提现记录")
            .setStatusColor(Color.TRANSPARENT)

        val leftImage = findViewById<ImageView>(R.id.leftImage)
        leftImage.singleClick {
            finishWithAnimation()
        }
        val rightText = findViewById<TextView>(R.id.rightText)
        rightText.singleClick {
            jumpActivity(WithdrawalRecordActivity::class.java)
        }
        val withdrawalMoney = findViewById<EditText>(R.id.withdrawalMoney)
        // The filter's maxValue is set from the loaded balance in onGetMineInfo, not here.
        withdrawalMoney.filters = arrayOf<InputFilter>(inputMoneyFilter)
        val withdrawalAll = findViewById<TextView>(R.id.withdrawalAll)
        withdrawalAll.singleClick {
            if (mEnableMoney.isNullOrBlank()) {
                toast("未获取到账户余额")
                return@singleClick
            }
            // An unparsable balance counts as 0 and takes the no-balance branch.
            val enableMoney = mEnableMoney.toFloatOrNull() ?: 0f
            if (enableMoney <= 0) {
                toast("您没有可提现的余额")
            } else {
                findViewById<EditText>(R.id.withdrawalMoney).setText(mEnableMoney)
                findViewById<EditText>(R.id.withdrawalMoney).setSelection(mEnableMoney.length)
            }
        }
        val withdrawalBtn = findViewById<BLTextView>(R.id.withdrawalBtn)
        withdrawalBtn.singleClick {
            val money = findViewById<EditText>(R.id.withdrawalMoney).text.toString()
            // Blank or non-numeric text becomes 0f and is rejected below; "12.50" gives 12.5f,
            // sent as "12.5".
            val moneyF = money.trim().toFloatOrNull() ?: 0f
            if (moneyF.isNull() || moneyF == 0f) {
                toast("请输入提现金额")
                return@singleClick
            }
            // Checked only after the amount is valid, so an empty amount shows the amount toast
            // even while busy.
            if (withdrawaling) {
                toast("您当前有一笔提现正在操作")
                return@singleClick
            }
            withdrawaling = true
            showProgressDialog("操作中，请稍后")
            mPresenter?.withdrawal(moneyF.toString())
        }
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        srl.setOnRefreshListener {
            mPresenter?.getMineInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes the balance after returning from the record or
        // binding screens.
        mPresenter?.getMineInfo()
    }

    /**
     * Keeps the first and last characters and stars the rest: "abcd" becomes "a**d". One or two
     * characters only lose the last one: "ab" becomes "a*", "a" becomes "*". Null or blank gives
     * "".
     */
    private fun replaceString(source: String?): String {
        if (source.isNullOrBlank()) {
            return ""
        }
        if (source.length <= 2) {
            val toCharArray = source.toCharArray()
            toCharArray[toCharArray.size - 1] = '*'
            return String(toCharArray)
        }
        val toCharArray = source.toCharArray()
        for (i in toCharArray.indices) {
            if (i != 0 && i != toCharArray.size - 1) {
                toCharArray[i] = '*'
            }
        }
        return String(toCharArray)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any screen returning RESULT_OK, including the binding screen started with request code
        // 0, triggers a refresh through the listener set in initView.
        if (resultCode == RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }
    }

    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        if (result.isSuccess) {
            findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(true)
            // A null data or balance falls back to "0.00", which also makes the filter maximum 0.
            mEnableMoney = result.data?.balance ?: "0.00"
            inputMoneyFilter.maxValue = mEnableMoney.toFloatOrNull() ?: 0f
            val enableMoney = findViewById<TextView>(R.id.enableMoney)
            enableMoney.text = "可用余额：${mEnableMoney}元"
            // Only an explicit false shows the dialog; a null data object or flag takes the else
            // branch and fills masked fields.
            if (result.data?.hasBindAlipay == false) {
                MessageDialog.build(this)
                    .setTitle("温馨提示")
                    .setMessage("您未绑定支付宝账号,无法提现")
                    .setCancelButton("返回") {
                        finishWithAnimation()
                    }
                    .setConfirmButton("前往绑定") {
                        val intent = Intent(this, BindAliPayActivity::class.java)
                        startActivityForResultWithAnimation(intent, 0)
                    }
                    .show()
            } else {
                findViewById<EditText>(R.id.name).setText(replaceString(result.data?.alipayName))
                findViewById<EditText>(R.id.aliPayAccount).setText(replaceString(result.data?.alipayAccount))
            }
        } else {
            toast(result.msg)
            findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh(false)
        }
    }

    override fun onWithdrawal(result: BaseResult<String>) {
        hideProgressDialog()
        withdrawaling = false
        if (result.isSuccess) {
            toast(result.msg)
            // When the saved task is "withdrawal", doTask is called, and onDoTask then finishes
            // the screen.
            if (SavedData.getInstance().task == "withdrawal") {
                val request = HttpRequest()
                request.put("withdrawal", true)
                mPresenter?.doTask(request)
            } else {
                SavedData.getInstance().needRefreshMine = true
                finishWithAnimation()
            }
        } else if (result.code == 3) {
            WaitWithdrawalDialog(this, result.msg).showPopupWindow()
        } else {
            toast(result.msg)
        }
    }

    override fun onDoTask(result: BaseResult<Any>) {
        if (result.isSuccess) {
            toast("完成余额提现，您的金币增加了")
        }
        // Runs whether or not the task call succeeded, so the mine page reloads after either
        // outcome.
        SavedData.getInstance().needRefreshMine = true
        finishWithAnimation()
    }
}
