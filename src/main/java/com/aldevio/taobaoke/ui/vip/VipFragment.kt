/*
 * Builds a VIP page by stacking six section adapters on one RecyclerView and filling them from a
 * single presenter request. initView sets up the title bar, the loading placeholders, the click
 * listeners, the section order and pull-to-refresh. initData asks the presenter for the page data,
 * and the presenter answers through onGetVipFragData. For a success, that method picks a member or
 * non-member layout from entity.member and recolours the title bar; for an error code, it shows
 * the matching placeholder. Child clicks go through one dispatcher that opens activities or asks
 * the presenter for customer-service data, and onGetCustomerServiceData shows that data in a
 * ServiceDialog.
 */
package com.aldevio.taobaoke.ui.vip

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.LifeVipHeaderAdapter
import com.aldevio.taobaoke.adapter.LifeVipInstituteAdapter
import com.aldevio.taobaoke.adapter.LifeVipInstituteTitleAdapter
import com.aldevio.taobaoke.adapter.LifeVipMyTeamAdapter
import com.aldevio.taobaoke.adapter.LifeVipNeedInviteHeaderAdapter
import com.aldevio.taobaoke.adapter.LifeVipTeacherTeachMakeMoneyAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.dialog.ServiceDialog
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.entity.VipFragInnerEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.updateDrawableWithIntrinsicBounds
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.vip.VipFragPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.mine.CustomInviteCodeActivity
import com.aldevio.taobaoke.ui.mine.IncomeDetailActivity
import com.aldevio.taobaoke.ui.mine.InviteActivity
import com.aldevio.taobaoke.ui.mine.TeamMemberActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The inflated layout must contain the recyclerView, srl, rightText, centerTitle and headerBg ids,
 * because the methods below look each of them up with requireView() and expect it to exist.
 */
@ContentView(R.layout.fragment_vip)
class VipFragment : MvpFragment<VipContract.IVipFragPresenter>(), VipContract.IVipFragView {
    /**
     * Each section adapter is created on first use. Their top-to-bottom order on screen comes from
     * the list passed to attachAdapterForRecyclerView in initView, not from the order of these
     * fields.
     */
    private val headerAdapter by lazy { LifeVipHeaderAdapter() }
    private val needInviteHeaderAdapter by lazy { LifeVipNeedInviteHeaderAdapter() }
    private val teamAdapter by lazy { LifeVipMyTeamAdapter() }
    private val teachMakeMoneyAdapter by lazy { LifeVipTeacherTeachMakeMoneyAdapter() }
    private val instituteTitleAdapter by lazy { LifeVipInstituteTitleAdapter() }
    //培训学院
    private val instituteAdapter: LifeVipInstituteAdapter by lazy { LifeVipInstituteAdapter(context!!) }


    /**
     * The presenter gets this fragment as its view, so its results come back through
     * onGetVipFragData and onGetCustomerServiceData.
     */
    override fun createPresenter(): VipContract.IVipFragPresenter = VipFragPresenter(this)

    override fun initView() {
        (attachAty as? BaseActivity)?.setStatusBarTextColor(true)
        TitleBar.getTitleBar(view, "600生活")
                .setLeftText("")
                .setRightText("联系导师")
                .setStatusColor()
                .setTitleBackgroundColor(Color.TRANSPARENT)
        // Tapping the title bar's right text requests customer-service data. The reply is handled
        // in onGetCustomerServiceData, which opens the service dialog.
        requireView().findViewById<TextView>(R.id.rightText).singleClick {
            mPresenter?.getCustomerServiceData()}

        //初始化LoadingService
        requireView().findViewById<RecyclerView>(R.id.recyclerView).configLoading {
            // Only the empty state gets fixed text here. The failure, local, server and network
            // placeholders get their message later from result.msg in onGetVipFragData.
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有特权信息哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // All four child-click listeners forward to the same dispatcher, which tells the sections
        // apart by the adapter's runtime type.
        headerAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        needInviteHeaderAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        teamAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        teachMakeMoneyAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
        // The institute list reacts to whole-row clicks instead of child views, so it uses the
        // separate onItemClick handler.
        instituteAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            listOf(
                    headerAdapter,
                    needInviteHeaderAdapter,
                    teamAdapter,
                    teachMakeMoneyAdapter,
                    instituteTitleAdapter,
                    instituteAdapter
            )
        }

        // The cast assumes the layout manager installed by attachAdapterForRecyclerView is a
        // VirtualLayoutManager; any other type throws ClassCastException. The factory supplies
        // plain Views for the layout helpers' background views.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager.apply {
            (this as VirtualLayoutManager).setLayoutViewFactory {
                View(attachAty!!)
            }
        }
        // attachAty!! throws if the fragment is not attached to an activity when initView runs.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setRefreshHeader(MaterialHeader(attachAty!!))
        // Pull-to-refresh reruns the full data request. The spinner is stopped only in
        // onGetVipFragData, through finishRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    /**
     * Branches on the adapter's runtime type first. Inside the header and teacher sections it then
     * branches on the clicked view's id, and any id not listed is ignored.
     */
    private fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {

        when (adapter) {
            is LifeVipHeaderAdapter -> {
                when (view.id) {
                    R.id.getShareOutBonus -> {
                        jumpActivity(ShareOutBonusActivity::class.java)
                    }
                    R.id.memberBg -> {
                        jumpActivity(TeamMemberActivity::class.java)
                    }
                    R.id.orderBg -> {
                        // Builds the intent by hand instead of calling jumpActivity because the
                        // income detail screen needs the currentPos extra.
                        val intent = Intent(attachAty, IncomeDetailActivity::class.java)
                        intent.putExtra("currentPos", 1)
                        startActivityWithAnimation(intent)
                    }
                }
            }
            is LifeVipNeedInviteHeaderAdapter -> {
                // Any child view clicked in the invite header opens the VIP guide, whatever its
                // id.
                jumpActivity(OpenVipGuideActivity::class.java)
            }
            is LifeVipMyTeamAdapter -> {
                // Any child click in the team section only shows a toast saying that opening 600生活
                // VIP is needed to take part in dividends.
                toast("开通600生活vip，才能参与分红哦")
            }
            is LifeVipTeacherTeachMakeMoneyAdapter -> {
                when (view.id) {
                    R.id.inviteFriend -> {
                        jumpActivity(InviteActivity::class.java)
                    }
                    R.id.info -> {
                        // Makes the same customer-service request as the title bar's right text.
                        mPresenter?.getCustomerServiceData()
                    }
                    R.id.lookShopCode -> {
                        jumpActivity(CustomInviteCodeActivity::class.java)
                    }
                }
            }
        }
    }

    private fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The cast holds because only instituteAdapter registers this handler, and its data comes
        // from entity.college.
        val entity = adapter.data[position] as VipFragInnerEntity
        val intent = Intent(attachAty, CollegeImageActivity::class.java)
        intent.putExtra("entity", entity)
        startActivityWithAnimation(intent)
    }

    override fun initData() {
        super.initData()
        // Runs both on first load and from pull-to-refresh.
        mPresenter?.getVipFragData()
    }

    override fun onResume() {
        super.onResume()
        // A member load leaves teamAdapter empty and headerAdapter holding one item, so the status
        // bar text turns light. After a non-member load, or before any data arrives, both
        // conditions are not met and the text stays dark.
        if (teamAdapter.data.isEmpty() && headerAdapter.data.isNotEmpty()) {
            (attachAty as? BaseActivity)?.setStatusBarTextColor(false)
        }else{
            (attachAty as? BaseActivity)?.setStatusBarTextColor(true)
        }

    }

    override fun onGetVipFragData(result: BaseResult<VipFragEntity>) {
        // If loadingService is null, nothing in this method runs, including finishRefresh, so an
        // active pull-to-refresh is never stopped.
        loadingService?.let {
            // Passing result.isSuccess lets the refresh header show whether the reload worked.
            // Refresh is then enabled again.
            requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()
                    val entity = result.data
                    entity?.let {
                        updateTitleBar(entity)
                        SavedData.getInstance().avatar = entity.avatar
                        SavedData.getInstance().nickname = entity.nickname
                        // Members get the header section and an empty invite section; non-members
                        // get a one-item invite section and the team section. The other section of
                        // each layout is emptied.
                        if (entity.member > 0) {
                            (attachAty as? BaseActivity)?.setStatusBarTextColor(false)
                            // Each refresh replaces the whole section. Empty lists hide a section,
                            // and one-item lists like listOf("A") make the section draw exactly
                            // one row.
                            needInviteHeaderAdapter.refresh(emptyList<String>())
                            teamAdapter.refresh(emptyList<VipFragEntity>())
                            headerAdapter.refresh(listOf(entity))
                        } else {
                            (attachAty as? BaseActivity)?.setStatusBarTextColor(true)
                            needInviteHeaderAdapter.refresh(listOf("A"))
                            headerAdapter.refresh(emptyList<VipFragEntity>())
                            teamAdapter.refresh(listOf(entity))
                        }
                        // The teacher section always shows one row whenever data is present, for
                        // members and non-members alike.
                        teachMakeMoneyAdapter.refresh(listOf("a"))
                        // When college is null or empty, the institute title and the institute
                        // list are emptied.
                        if (!entity.college.isNullOrEmpty()) {
                            instituteTitleAdapter.refresh(listOf("a"))
                            // The unchecked cast treats every element of college as a
                            // VipFragInnerEntity, which onItemClick relies on later.
                            instituteAdapter.refresh(entity.college as List<VipFragInnerEntity>?)
                        } else {
                            instituteTitleAdapter.refresh(emptyList<String>())
                            instituteAdapter.refresh(emptyList<VipFragInnerEntity>())
                        }
                    }
                    // showSuccess has already run, so a success with null data switches to the
                    // empty placeholder afterwards.
                    if (result.data.isNull) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // Each error code writes result.msg into its placeholder before showing it, so
                    // the shown text comes from the server reply.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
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
                // A login-required code changes nothing here: the current view and placeholder
                // stay as they are.
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    // Any code not listed above is shown as a failure, using the failure
                    // placeholder.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    private fun updateTitleBar(entity: VipFragEntity) {
        // member <= 0 gives a white bar with dark text, a green icon and a hidden headerBg. A
        // positive member value gives a transparent bar with white text, a white icon and a
        // visible headerBg. The background is set on centerTitle's grandparent, so the title bar
        // must keep that nesting.
        if (entity.member <= 0) {
            (attachAty as? BaseActivity)?.setStatusBarTextColor(true)
            //为0,显示白色导航
            (requireView().findViewById<TextView>(R.id.centerTitle).parent.parent as View).setBackgroundColor(Color.WHITE)
            val drawable = ImageUtils.getDrawable(attachAty!!, R.mipmap.ic_vip_wechat_green)
            // The rightText icon is swapped for each state so it stays visible against the bar's
            // background colour.
            requireView().findViewById<TextView>(R.id.rightText).updateDrawableWithIntrinsicBounds(0, drawable)
            requireView().findViewById<TextView>(R.id.centerTitle).setTextColor(Color.parseColor("#FF333333"))
            requireView().findViewById<TextView>(R.id.rightText).setTextColor(Color.parseColor("#FF666666"))
            requireView().findViewById<ImageView>(R.id.headerBg).visibility = View.INVISIBLE
        } else {
            (attachAty as? BaseActivity)?.setStatusBarTextColor(false)
            (requireView().findViewById<TextView>(R.id.centerTitle).parent.parent as View).setBackgroundColor(Color.TRANSPARENT)
            val drawable = ImageUtils.getDrawable(attachAty!!, R.mipmap.ic_vip_wechat_white)
            requireView().findViewById<TextView>(R.id.rightText).updateDrawableWithIntrinsicBounds(0, drawable)
            requireView().findViewById<TextView>(R.id.centerTitle).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.rightText).setTextColor(Color.WHITE)
            // Making headerBg visible pairs with the transparent bar, so the image shows behind
            // the title.
            requireView().findViewById<ImageView>(R.id.headerBg).visibility = View.VISIBLE

        }
    }

    override fun onGetCustomerServiceData(result: BaseResult<CustomerServiceEntity>) {
        if (result.isSuccess) {
            // result.data!! throws if the server reports success without data.
            val entity = result.data!!
            ServiceDialog(attachAty!!, entity).showPopupWindow()
        } else {
            // On failure, the server's message is shown as a toast and no dialog opens.
            toast(result.msg)
        }
    }
}
