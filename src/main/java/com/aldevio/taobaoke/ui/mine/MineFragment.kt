/*
 * Shows the user's account page: at first data load and on each pull-to-refresh it asks the
 * presenter for user info, and onGetMineInfo turns the answer into one of the state pages
 * registered with the Loading builder. A successful answer is saved into SavedData and shown on
 * either the VIP or the ordinary layout, chosen by SavedData.hasInvited. Each layout is filled
 * through a showViewBlock lambda that also binds every menu entry to its screen. Other result
 * codes show an error page carrying the server message. The needRefreshMine flag in SavedData lets
 * onResume trigger a reload, and two menu entries fetch customer-service data that opens a dialog.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.dialog.ServiceDialog
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.loading.callback.UsualUserCallback
import com.aldevio.taobaoke.loading.callback.VipUserCallback
import com.aldevio.taobaoke.presenter.mine.MinePresenter
import com.aldevio.taobaoke.ui.life.BillActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.CircleImageView
import com.aldevio.taobaoke.widget.SingleImageCenterTextView
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * Describe: (我的)
 */
@ContentView(R.layout.fragment_mine)
class MineFragment : MvpFragment<MineContract.IMinePresenter>(),
    MineContract.IMineView {

    /**
     * Becomes true only after a success response carries non-null data, and false again when a
     * success response carries none; its negation goes to setStatusBarTextColor, so before the
     * first successful load that call receives true and afterwards false.
     */
    private var hasLoadData = false

    /**
     * The presenter receives this fragment as its view, so its results come back through
     * onGetMineInfo and onGetCustomerServiceData.
     */
    override fun createPresenter(): MineContract.IMinePresenter = MinePresenter(this)

    /**
     * Registers the state pages and the pull-to-refresh hook; views are read through
     * requireView(), which throws if the fragment's view does not exist yet.
     */
    override fun initView() {

        //注册所有需要的状态页面
        val loadingBuilder = Loading.Builder()
            .addCallback(LoadingCallback::class.java)
            .addCallback(EmptyCallback::class.java)
            .addCallback(ServerErrorCallback::class.java)
            .addCallback(NetworkErrorCallback::class.java)
            .addCallback(LocalErrorCallback::class.java)
            .addCallback(FailureCallback::class.java)
            .addCallback(UsualUserCallback::class.java)
            .addCallback(VipUserCallback::class.java)
            .setDefaultCallback(LoadingCallback::class.java)

        // This container is handed to createAndConfigLoading together with the builder holding
        // every state page registered above.
        val rootView = requireView().findViewById<FrameLayout>(R.id.contentView)

        // The trailing block sets the image and text of each state page; the empty page keeps its
        // fixed message, while the failure, network, server and local error pages are given
        // result.msg again in onGetMineInfo.
        createAndConfigLoading(rootView, loadingBuilder) {
            setEmptyViewData(R.mipmap.ic_order_non_data, "未获取到个人信息哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        val srl = requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        // A pull gesture re-requests the profile; onGetMineInfo later ends the refresh through
        // finishRefresh.
        srl.setOnRefreshListener(object:  OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPresenter?.getMineInfo()
            }
        })

    }

    override fun initData() {
        super.initData()

        // The flag is cleared right after this request so that a pending needRefreshMine does not
        // make onResume start a second request.
        mPresenter?.getMineInfo()
        SavedData.instance.needRefreshMine = false
    }

    /**
     * Runs on every return to this fragment: it re-applies the status bar colour from hasLoadData
     * and reloads only when the flag asks for it.
     */
    override fun onResume() {
        super.onResume()

        // needRefreshMine lives in the shared SavedData singleton, so code outside this fragment
        // can set it; clearing it before autoRefresh means later resumes do not reload again
        // unless it is set anew.
        if (SavedData.instance.needRefreshMine) {
            SavedData.instance.needRefreshMine = false
            // autoRefresh starts the refresh header and fires the OnRefreshListener from initView,
            // which calls getMineInfo.
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }

        (attachAty as? MainActivity)?.setStatusBarTextColor(!hasLoadData)
    }

    /**
     * Maps one profile response onto the state pages: SUCCESS_CODE with data shows the VIP or
     * ordinary page, SUCCESS_CODE without data shows the empty page, NEED_LOGIN_CODE keeps the
     * current page, and every other code shows an error page with result.msg. For example, a
     * SERVER_ERROR_CODE response sets its message on the server-error page and switches to that
     * page.
     */
    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        // Everything below, including ending the pull-to-refresh, runs only when loadingService is
        // non-null; otherwise the response is dropped.
        loadingService?.let {

            val srl = requireView().findViewById<SmartRefreshLayout>(R.id.srl)

            // Stops the refresh started by a pull or autoRefresh, reporting result.isSuccess to
            // SmartRefreshLayout, then keeps pulling enabled.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // showSuccess runs first; the user page or empty page chosen below is then
                    // shown over it.
                    it.showSuccess()

                    // With non-null data, hasLoadData turns true and the status bar is updated at
                    // once instead of waiting for the next onResume.
                    result.data?.also { data ->

                        hasLoadData = true
                        (attachAty as? MainActivity)?.setStatusBarTextColor(!hasLoadData)

                        //保存结果
                        SavedData.instance.saveUserInfoData(data)

                        // hasInvited is read from SavedData after saveUserInfoData has been given
                        // this data; true selects the VIP layout, false the ordinary one. In each
                        // branch the view block is assigned before showCallback is called for the
                        // same callback class.
                        if (SavedData.instance.hasInvited) {
                            //合伙人信息
                            onPartnerShowCallback(data)
                            loadingService?.showCallback(VipUserCallback::class.java)
                        } else {
                            //普通用户
                            onUsualShowCallback(data)
                            loadingService?.showCallback(UsualUserCallback::class.java)
                        }

                    } ?: run {
                        // Success without data resets hasLoadData, so the next onResume passes
                        // true to setStatusBarTextColor.
                        hasLoadData = false
                    }

                    // Only takes effect when data is null, since the non-null path has already
                    // switched to a user page; the empty page then shows the fixed message set in
                    // initView.
                    if (result.data.isNull()) {
                        it.showCallback(EmptyCallback::class.java)
                    }

                }
                BaseResult.FAILURE_CODE -> {
                    //失败
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    //失败
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }

                BaseResult.SERVER_ERROR_CODE -> {
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                // The page is left as it is for this code; only the refresh header was stopped
                // above.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录时不切换页面
                }
                else -> {
                    //失败
                    it.setFailureViewData(result.msg)
                    // Any other code is handled the same way as FAILURE_CODE.
                    it.showCallback(FailureCallback::class.java)
                }
            }

        }

    }


    /**
     * Fills the VIP layout, whose view ids end in Dark, and wires its entries. The lambda's
     * receiver is the page view, so findViewById searches inside that page; it captures entity, so
     * each new response replaces the block with one bound to the newer data.
     */
    private fun onPartnerShowCallback(entity: UserInfoEntity) {

        // Glide.with and the copy handler use attachAty!!, so the fragment must still be attached
        // when the block runs or when those entries are tapped.
        loadingService?.getCallback(VipUserCallback::class.java)?.showViewBlock = {
            val viewContainer = this

            Glide.with(attachAty!!).load(entity.avatar.url)
                .into(viewContainer.findViewById<CircleImageView>(R.id.userIconDark))
            viewContainer.findViewById<TextView>(R.id.nameDark).text = entity.nickName
            viewContainer.findViewById<TextView>(R.id.inviteCodeTvDark).text =
                "邀请码：${entity.inviteCode}"
            viewContainer.findViewById<TextView>(R.id.todayIncomeDark).text = entity.todayResult
            viewContainer.findViewById<TextView>(R.id.thisMonthPredictDark).text =
                entity.monthForecast
            viewContainer.findViewById<TextView>(R.id.accountBalanceDark).text = entity.balance
            viewContainer.findViewById<TextView>(R.id.lastMonthSettleIncomeTvDark).text =
                entity.lastMonthResult

            val customInviteCode = viewContainer.findViewById<SingleImageCenterTextView>(R.id.customInviteCodeDark)
            customInviteCode.tag = entity.customInviteCode

            viewContainer.findViewById<ImageView>(R.id.goSettingDark).singleClick {
                jumpToActivity(SettingActivity::class.java)
            }
            viewContainer.findViewById<ImageView>(R.id.copyInviteCodeDark).singleClick {
                // Copies the invite code held in SavedData, not the entity.inviteCode shown in the
                // text above.
                CopyUtil.copyText(attachAty!!, SavedData.instance.inviteCode, true)
            }
            viewContainer.findViewById<BLTextView>(R.id.withdrawalBtnDark).singleClick {
                jumpToActivity(WithdrawalActivity::class.java)
            }
            viewContainer.findViewById<BLTextView>(R.id.topUpBalanceBtnDark).singleClick {
                jumpToActivity(TopUpBalanceActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.incomeDark).singleClick {
                jumpToActivity(IncomeActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.groupOrderDark).singleClick {
                // Builds the Intent itself instead of using jumpToActivity so it can add the
                // currentPos extra.
                startActivityWithAnimation(
                    Intent(
                        attachAty,
                        IncomeDetailActivity::class.java
                    ).apply { putExtra("currentPos", 1) })
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.orderDark).singleClick {
                jumpToActivity(OrderActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.fansDark).singleClick {
                jumpToActivity(TeamMemberActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.inviteDark).singleClick {
                jumpToActivity(InviteActivity::class.java)
            }

            viewContainer.findViewById<BLTextView>(R.id.comparePriceDark).singleClick {
                jumpActivity(ComparePriceActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.billDetailDark).singleClick {
                jumpToActivity(BillActivity::class.java)
            }
            customInviteCode.singleClick {
                startActivityWithAnimation(
                    Intent(
                        attachAty!!,
                        CustomInviteCodeActivity::class.java
                    ).apply {
                        // The code comes from the view tag set when the block ran; if the tag is
                        // null or not a String an empty string is sent.
                        putExtra("customInviteCode", customInviteCode.tag as? String ?: "")
                    })
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.learnDark).singleClick {
                jumpToActivity(TrainActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.order_searchDark).singleClick {
                jumpToActivity(OrderSearchActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.collectDark).singleClick {
                jumpToActivity(CollectActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.businessCooperateDark).singleClick {
                // Both this entry and the service entry request customer-service data; the reply
                // opens a dialog in onGetCustomerServiceData.
                mPresenter?.getCustomerServiceData()
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.income_rankDark).singleClick {
                jumpToActivity(IncomeRankActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.serviceDark).singleClick {
                mPresenter?.getCustomerServiceData()
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.footprintDark).singleClick {
                jumpToActivity(FootprintActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.questionDark).singleClick {
                jumpToActivity(QuestionActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.aboutDark).singleClick {
                jumpToActivity(AboutUsActivity::class.java)
            }

        }

    }


    /**
     * Same wiring as onPartnerShowCallback but on the ordinary layout, whose ids lack the Dark
     * suffix; keeping the two lists of entries in step means editing both methods.
     */
    private fun onUsualShowCallback(entity: UserInfoEntity) {

        loadingService?.getCallback(UsualUserCallback::class.java)?.showViewBlock = {
            val viewContainer = this

            Glide.with(attachAty!!).load(entity.avatar.url)
                .into(viewContainer.findViewById<CircleImageView>(R.id.userIcon))
            viewContainer.findViewById<TextView>(R.id.name).text = entity.nickName
            viewContainer.findViewById<TextView>(R.id.inviteCodeTv).text =
                "邀请码：${entity.inviteCode}"
            viewContainer.findViewById<TextView>(R.id.todayIncome).text = entity.todayResult
            viewContainer.findViewById<TextView>(R.id.thisMonthPredict).text = entity.monthForecast
            viewContainer.findViewById<TextView>(R.id.accountBalance).text = entity.balance
            viewContainer.findViewById<TextView>(R.id.lastMonthSettleIncomeTv).text =
                entity.lastMonthResult

            val customInviteCode = viewContainer.findViewById<SingleImageCenterTextView>(R.id.customInviteCode)
            customInviteCode.tag = entity.customInviteCode

            viewContainer.findViewById<ImageView>(R.id.goSetting).singleClick {
                jumpToActivity(SettingActivity::class.java)
            }
            viewContainer.findViewById<ImageView>(R.id.copyInviteCode).singleClick {
                // As on the VIP page, the copied value is SavedData.inviteCode, which
                // saveUserInfoData was given before this block was assigned.
                CopyUtil.copyText(attachAty!!, SavedData.instance.inviteCode, true)
            }
            viewContainer.findViewById<BLTextView>(R.id.withdrawalBtn).singleClick {
                jumpToActivity(WithdrawalActivity::class.java)
            }
            viewContainer.findViewById<BLTextView>(R.id.topUpBalanceBtn).singleClick {
                jumpToActivity(TopUpBalanceActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.income).singleClick {
                jumpToActivity(IncomeActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.groupOrder).singleClick {
                startActivityWithAnimation(
                    Intent(
                        attachAty,
                        IncomeDetailActivity::class.java
                    ).apply { putExtra("currentPos", 1) })
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.order).singleClick {
                jumpToActivity(OrderActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.fans).singleClick {
                jumpToActivity(TeamMemberActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.invite).singleClick {
                jumpToActivity(InviteActivity::class.java)
            }

            viewContainer.findViewById<BLTextView>(R.id.comparePrice).singleClick {
                jumpActivity(ComparePriceActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.billDetail).singleClick {
                jumpToActivity(BillActivity::class.java)
            }
            customInviteCode.singleClick {
                startActivityWithAnimation(
                    Intent(
                        attachAty!!,
                        CustomInviteCodeActivity::class.java
                    ).apply {
                        putExtra("customInviteCode", customInviteCode.tag as? String ?: "")
                    })
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.learn).singleClick {
                jumpToActivity(TrainActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.order_search).singleClick {
                jumpToActivity(OrderSearchActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.collect).singleClick {
                jumpToActivity(CollectActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.businessCooperate).singleClick {
                mPresenter?.getCustomerServiceData()
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.income_rank).singleClick {
                jumpToActivity(IncomeRankActivity::class.java)
            }

            viewContainer.findViewById<SingleImageCenterTextView>(R.id.service).singleClick {
                mPresenter?.getCustomerServiceData()
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.footprint).singleClick {
                jumpToActivity(FootprintActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.question).singleClick {
                jumpToActivity(QuestionActivity::class.java)
            }
            viewContainer.findViewById<SingleImageCenterTextView>(R.id.about).singleClick {
                jumpToActivity(AboutUsActivity::class.java)
            }

        }

    }

    /**
     * 跳转到新的Activity
     */
    private fun jumpToActivity(clazz: Class<*>?) {
        // All plain menu entries go through here; attachAty must be non-null or the !! throws, and
        // clazz is passed unchanged to the Intent constructor.
        startActivityWithAnimation(Intent(attachAty!!, clazz))
    }

    /**
     * Shared reply for both customer-service entries: on success it opens ServiceDialog with the
     * returned data, otherwise it only shows result.msg as a toast and the current page stays.
     */
    override fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>) {
        if (result.isSuccess) {
            ServiceDialog(attachAty!!, result.data!!).showPopupWindow()
        } else {
            toast(result.msg)
        }
    }

}
