/*
 * Shows this month's bonus pool amount and lets the user claim a share of it. initView sets up the
 * title bar and back button, puts the loading layer over the scroll view, sends a claim request
 * from the button and reloads on pull-to-refresh. initData asks the presenter for the pool amount.
 * The presenter answers through onGetShareOutBonusPoolMoney, which picks the loading state from
 * the result code and fills the amount. A claim answers through onGetShareOutBonus, which shows
 * the outcome in ShareOutBonusDialog.
 */
package com.aldevio.taobaoke.ui.vip

import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.VipContract.IShareOutBonusPresenter
import com.aldevio.taobaoke.contract.VipContract.IShareOutBonusView
import com.aldevio.taobaoke.dialog.ShareOutBonusDialog
import com.aldevio.taobaoke.entity.ShareOutBonusEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.vip.ShareOutBonusPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 月月分红页面
 */
@ContentView(R.layout.activity_share_out_bonus)
class ShareOutBonusActivity : MvpActivity<IShareOutBonusPresenter>(), IShareOutBonusView {
    override fun createPresenter(): IShareOutBonusPresenter = ShareOutBonusPresenter(this)
    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this@ShareOutBonusActivity, "月月分红").setStatusColor()
        findViewById<ImageView>(R.id.leftImage).singleClick { finishWithAnimation() }
        //配置加载框
        val contentView = findViewById<ScrollView>(R.id.contentView)
        // The states later chosen by showCallback cover this scroll view;
        // onGetShareOutBonusPoolMoney does nothing while loadingService is null.
        configLoading(contentView)
        //抢分红按钮
        val snatchShareOutBonus = findViewById<BLTextView>(R.id.snatchShareOutBonus)
        snatchShareOutBonus.singleClick {
            // The progress dialog opened here is closed in onGetShareOutBonus, whatever the
            // result.
            showProgressDialog("抢分红")
            mPresenter?.getShareOutBonus()
        }

        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        // A pull reruns the whole initData load, and the spinner is only stopped when the
        // pool-money result arrives.
        srl.setOnRefreshListener { initData() }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getShareOutBonusPoolMoney()
    }

    override fun onGetShareOutBonusPoolMoney(result: BaseResult<ShareOutBonusEntity>) {
        loadingService?.run {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // The success flag is passed in, so a failed load ends the refresh as failed instead
            // of leaving the spinner running.
            srl?.finishRefresh(result.isSuccess())
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.let {
                        //分红金额
                        findViewById<BLTextView>(R.id.shareOutBonusMoney).text = if ((it.shareOutBonus.toFloatOrNull() ?: 0f) > 0f) {
                            findViewById<BLTextView>(R.id.shareOutBonusMoney).setTextSize(45f)
                            findViewById<BLTextView>(R.id.snatchShareOutBonus).isEnabled = true
                            it.shareOutBonus
                        } else {
                            findViewById<BLTextView>(R.id.shareOutBonusMoney).setTextSize(21f)
                            findViewById<BLTextView>(R.id.snatchShareOutBonus).isEnabled = false
                            "手慢了,红包已被分完"
                        }
                        //提示符（月）
                        findViewById<TextView>(R.id.monthPrompt).text = "${it.month}月分红"
                    }
                    // If a success result has no data, showSuccess is replaced right away by the
                    // empty state.
                    if (result.data.isNull()) showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // A need-login result leaves the screen and the refresh state as they are.
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    // Any code not listed is shown the same way as a failure.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onGetShareOutBonus(result: BaseResult<String>) {
        hideProgressDialog()
        // On success with null data, the dialog gets an empty amount. On failure, the dialog gets
        // an empty amount with the server message.
        if (result.isSuccess()) {
            ShareOutBonusDialog(this, result.data
                    ?: "", result.msg).showPopupWindow()
        } else {
            ShareOutBonusDialog(this, "", result.msg).showPopupWindow()
        }
    }
}
