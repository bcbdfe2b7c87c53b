/*
 * Shows the user's income overview: totals, today's and this month's figures, and team figures
 * when the team panel is visible. The presenter is created with this activity as its view.
 * initData asks it for the overview, on the first load and on each pull-to-refresh. The response
 * comes back through onGetIncomeOverViewData. That method ends the refresh and then either fills
 * the TextViews or switches the loading service to an empty or error view that matches the result
 * code.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract.IIncomeOverViewPresenter
import com.aldevio.taobaoke.contract.MineContract.IIncomeOverViewView
import com.aldevio.taobaoke.entity.IncomeOverViewEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.IncomeDetailPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLConstraintLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal

/**
 * Description: 收益
 */
@ContentView(R.layout.activity_income)
class IncomeActivity : MvpActivity<IIncomeOverViewPresenter>(), IIncomeOverViewView {

    /**
     * The presenter is handed this activity as its view, so its request results come back through
     * onGetIncomeOverViewData.
     */
    override fun createPresenter(): IIncomeOverViewPresenter {
        return IncomeDetailPresenter(this)
    }

    override fun initView() {
        config {
            darkFont = true
        }

        TitleBar.getTitleBar(this, "收益")
            .setRightText("收益明细", Color.parseColor("#80333333"))
            .setStatusColor(Color.TRANSPARENT)
            .setTitleBackgroundColor(Color.WHITE)

        //退出
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        //跳转至收益明细页
        findViewById<TextView>(R.id.rightText).singleClick {
            jumpActivity(IncomeDetailActivity::class.java)
        }

        // Every state gets the same placeholder image except network errors. The blank messages
        // set here are filled with result.msg in the error branches of onGetIncomeOverViewData.
        loadingService = Loading.default.register(findViewById<RelativeLayout>(R.id.container))?.apply {
            setEmptyViewData(R.mipmap.ic_income_detail_non_data, "暂时没有收益信息哦`")
            setFailureViewData(R.mipmap.ic_income_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // A pull-to-refresh reruns the whole request. The gesture is only ended when the response
        // arrives, via finishRefresh in onGetIncomeOverViewData.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // Returns without a request when no presenter exists, which leaves the refresh indicator
        // running.
        mPresenter?.getIncomeOverViewData()
    }

    override fun onGetIncomeOverViewData(result: BaseResult<IncomeOverViewEntity>) {
        // The whole handler, including stopping the refresh animation, runs only when loading
        // registration returned a service.
        loadingService?.apply {
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                // Stops the pull-to-refresh animation, passing whether the request succeeded,
                // before any branch below changes the content.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            // Each known error code stores the server message on its own callback before showing
            // it. Any unknown code falls back to the failure view.
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // The success view is shown first and is replaced below by the empty view when
                    // the data is missing.
                    showSuccess() //请求成功
                    result.data?.apply {
                        findViewById<TextView>(R.id.totalIncome).text = totalIncome
                        findViewById<TextView>(R.id.accountBalance).text =
                            "账户余额（元）：$accountBalance"
                        findViewById<TextView>(R.id.lastMonthSettleIncome).text =
                            lastMonthPredictIncome
                        findViewById<TextView>(R.id.monthPredictIncome).text =
                            monthPredictEarnings
                        findViewById<TextView>(R.id.todayPredictIncome).text =
                            todayPredictIncome
                        findViewById<TextView>(R.id.todayPaymentCount).text =
                            todayPaymentCount
                        findViewById<TextView>(R.id.todayBranchIncome).text =
                            todayBranchIncome
                        findViewById<TextView>(R.id.monthPredictEarnings).text =
                            monthPredictEarnings
                        findViewById<TextView>(R.id.monthPaymentCount).text =
                            monthPaymentCount
                        findViewById<TextView>(R.id.monthBranchIncome).text =
                            monthBranchIncome
                        //团队
                        if (findViewById<BLConstraintLayout>(R.id.invitedBCl).visibility == View.VISIBLE) {
                            findViewById<TextView>(R.id.monthInvitedVolume).text = invitedCount
                            findViewById<TextView>(R.id.monthInviteIncome).text = invitedIncome
                            findViewById<TextView>(R.id.monthInvitedBaseSalary).text =
                                partnerBaseSalary
                            // The predicted team income is invitedIncome plus partnerBaseSalary,
                            // added as exact decimals. For example, "12.50" plus "3.00" gives
                            // "15.50", with no floating-point rounding.
                            findViewById<TextView>(R.id.monthInvitePredictIncome).text =
                                BigDecimal(invitedIncome).add(BigDecimal(partnerBaseSalary))
                                    .toString()
                        }
                    }
                    //暂无数据
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // 请求失败
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    // 网络不可用
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    // 服务器错误
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    // 本地错误
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                // Nothing is shown for this code, so the container keeps its previous state.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录
                }
                else -> {
                    //请求失败
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
