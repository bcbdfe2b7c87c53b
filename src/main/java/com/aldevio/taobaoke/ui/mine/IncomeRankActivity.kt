/*
 * Shows an income ranking screen where the first three entries fill a header view and any further
 * entries become rows of a RecyclerView. initView sets up the title bar, the loading-state views,
 * the header and pull-to-refresh. initData, which a pull-to-refresh also calls, asks the presenter
 * for the whole ranking. The presenter answers through onGetIncomeRankListData, which ends the
 * refresh and fills the header and list on success. On an error code it shows either a full-page
 * state view or a toast, depending on whether list rows were already present. The lazy adapter and
 * header view are shared by the setup and result paths.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.IncomeRankAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.IncomeRankData
import com.aldevio.taobaoke.ext.log
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.IncomeRankPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.CircleImageView
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.TitleBar
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.LinkedList

/**
 * 收益排行的界面
 */

@ContentView(R.layout.activity_income_rank)
class IncomeRankActivity : MvpActivity<MineContract.IIncomeRankPresenter>(), MineContract.IIncomeRankView {

    private val titleBar by lazy { TitleBar.getTitleBar(this, "收益排行") }

    /**
     * One adapter instance per screen; it owns both the header row and the ranking rows after the
     * first three, and its data list is what the result handler checks to tell a first load from a
     * reload.
     */
    private val adapter by lazy { IncomeRankAdapter() }

    /**
     * Inflated against the refresh layout only for layout params (attachToRoot is false); the view
     * is attached later as the adapter's header, and its TextViews and icons are rewritten on
     * every successful result.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.item_list_income_rank_header, findViewById(R.id.srl), false) }

    /**
     * Pixel size for the "¥" prefix of each earnings label, converted once from 8sp using the
     * application context, and handed to TextSpan.verticalCenter in each header slot.
     */
    private val moneySymbolTextSize by lazy { DimenUtils.sp2px(MyApp.getInstance(), 8f).toInt() }

    override fun createPresenter(): MineContract.IIncomeRankPresenter {
        // The presenter gets this activity as its view, so its result comes back through
        // onGetIncomeRankListData.
        return IncomeRankPresenter(this)
    }

    override fun initView() {
        config() { it.darkFont = true }

        // White back icon and title on a transparent title background, so the content under the
        // title bar shows through.
        titleBar.setLeftImage(R.drawable.ic_back_ffffff)
                .setTitleTextColor(Color.WHITE)
                .setStatusColor()
                .setTitleBackgroundResource(android.R.color.transparent)
        // Tapping the back image closes the screen with finishWithAnimation.
        findViewById<ImageView>(R.id.leftImage).let { it.singleClick { finishWithAnimation() } }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            // Icon and text for each loading state; only the empty state has fixed text, while the
            // error states get the server message later through the result handler.
            it.configLoading {
                setEmptyViewData(R.mipmap.ic_fans_non_data, "暂时没有收益排行榜信息哟~")
                setFailureViewData(R.mipmap.ic_fans_non_data, "")
                setLocalErrorViewData(R.mipmap.ic_fans_non_data, "")
                setServeErrorViewData(R.mipmap.ic_fans_non_data, "")
                setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
            }
        }

        // The header is added before the adapter is attached, so it is present as the adapter's
        // header when the list is first laid out.
        adapter.addHeaderView(headerView)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val mContext = this
        // Refresh header height is 160dp plus the status bar, e.g. with dip2px giving 320 px at
        // density 2.0 and a 50 px status bar, 370 px.
        val height = DimenUtils.dip2px(mContext, 160f) + DimenUtils.getStatusBarHeight(mContext)
        findViewById<SmartRefreshLayout>(R.id.srl).let {
            it.setRefreshHeader(MaterialHeader(mContext), ViewGroup.LayoutParams.MATCH_PARENT, height)
            // Pull-to-refresh reloads the whole ranking through initData; nothing here requests a
            // further page.
            it.setOnRefreshListener { initData() }
        }
    }

    override fun initData() {
        super.initData()
        log("aa")
        // If the presenter is null, no request is made.
        mPresenter?.getIncomeRankListData()
    }

    override fun onGetIncomeRankListData(result: BaseResult<IncomeRankData>) {
        // The whole handler runs only when loadingService is present; with it absent, not even the
        // refresh spinner is finished.
        loadingService?.let { loadingService ->
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // Despite its name this holds the adapter, used for the load-more calls below.
            val recyclerView = adapter
            // Captured before any update, so it reflects the rows left from an earlier load; the
            // error branches use it to pick a full-page view (no rows yet) over a toast (rows
            // already shown).
            val isEmpty = adapter.data.isEmpty()

            //收起加载loading
            srl?.finishRefresh(result.isSuccess)
            // Refresh is re-enabled for every result code, so the user can retry after an error.
            srl?.setEnableRefresh(true)
            // Load more is turned on here for each result; every error branch below turns it off
            // again, so only success or a need-login result leaves it enabled.
            if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = true

            // Branches on the result code from the presenter.
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    loadingService.showSuccess()

                    //将获取到的三个数据放入指定的位置
                    val dataList = result.data?.data ?: LinkedList()
                    // Sizes 0 to 3 fill that many header slots and set the rest to placeholder
                    // text; only larger sizes put any entries into the list rows.
                    when(dataList.size){
                        0->{
                            headerView.findViewById<TextView>(R.id.firstName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.firstEarnings).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.secondName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.secondEarnings).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.thirdName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.thirdEainings).text="暂无数据"
                        }
                        1->{
                            val data = dataList[0]
                            // Glide loads the avatar into the header's circle image for this slot.
                            Glide.with(this)
                                    .load(data.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.firstIcon))
                            headerView.findViewById<TextView>(R.id.firstName).text=data.username
                            // Earnings are formatted as "¥" plus the value, e.g. 12.5 gives
                            // "¥12.5", and the "¥" part gets the smaller moneySymbolTextSize.
                            headerView.findViewById<TextView>(R.id.firstEarnings).text= TextSpan(String.format("¥%s", data.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)

                            headerView.findViewById<TextView>(R.id.secondName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.secondEarnings).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.thirdName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.thirdEainings).text="暂无数据"
                        }
                        2->{
                            // Two entries: first and second slots are filled, the third gets
                            // placeholders.
                            val firstData = dataList[0]
                            val secondData = dataList[1]
                            Glide.with(this)
                                    .load(firstData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.firstIcon))
                            headerView.findViewById<TextView>(R.id.firstName).text=firstData.username
                            headerView.findViewById<TextView>(R.id.firstEarnings).text= TextSpan(String.format("¥%s", firstData.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)

                            Glide.with(this)
                                    .load(secondData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.secondIcon))
                            headerView.findViewById<TextView>(R.id.secondName).text=secondData.username
                            headerView.findViewById<TextView>(R.id.secondEarnings).text= TextSpan(String.format("¥%s", secondData.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)

                            headerView.findViewById<TextView>(R.id.thirdName).text="暂无数据"
                            headerView.findViewById<TextView>(R.id.thirdEainings).text="暂无数据"
                        }
                        3->{
                            // Exactly three entries fill every header slot and leave none for the
                            // list.
                            val firstData = dataList[0]
                            val secondData = dataList[1]
                            val thirdData = dataList[2]
                            Glide.with(this)
                                    .load(firstData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.firstIcon))
                            headerView.findViewById<TextView>(R.id.firstName).text=firstData.username
                            headerView.findViewById<TextView>(R.id.firstEarnings).text= TextSpan(String.format("¥%s", firstData.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)

                            Glide.with(this)
                                    .load(secondData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.secondIcon))
                            headerView.findViewById<TextView>(R.id.secondName).text=secondData.username
                            headerView.findViewById<TextView>(R.id.secondEarnings).text= TextSpan(String.format("¥%s", secondData.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)

                            Glide.with(this)
                                .load(thirdData.userIcon)
                                .into(headerView.findViewById<CircleImageView>(R.id.thirdIcon))
                            headerView.findViewById<TextView>(R.id.thirdName).text=thirdData.username
                            headerView.findViewById<TextView>(R.id.thirdEainings).text= TextSpan(String.format("¥%s", thirdData.totalEarnings))
                                .first("¥")
                                .verticalCenter(moneySymbolTextSize)
                        }
                        else->{
                            // More than three: the first three go to the header as in the size-3
                            // branch.
                            val firstData = dataList[0]
                            val secondData = dataList[1]
                            val thirdData = dataList[2]
                            Glide.with(this)
                                    .load(firstData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.firstIcon))
                            headerView.findViewById<TextView>(R.id.firstName).text=firstData.username
                            headerView.findViewById<TextView>(R.id.firstEarnings).text= TextSpan(String.format("¥%s", firstData.totalEarnings))
                                    .first("¥")
                                    .verticalCenter(moneySymbolTextSize)

                            Glide.with(this)
                                    .load(secondData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.secondIcon))
                            headerView.findViewById<TextView>(R.id.secondName).text=secondData.username
                            headerView.findViewById<TextView>(R.id.secondEarnings).text= TextSpan(String.format("¥%s", secondData.totalEarnings))
                                    .first("¥")
                                    .verticalCenter(moneySymbolTextSize)

                            Glide.with(this)
                                    .load(thirdData.userIcon)
                                    .into(headerView.findViewById<CircleImageView>(R.id.thirdIcon))
                            headerView.findViewById<TextView>(R.id.thirdName).text=thirdData.username
                            headerView.findViewById<TextView>(R.id.thirdEainings).text= TextSpan(String.format("¥%s", thirdData.totalEarnings))
                                    .first("¥")
                                    .verticalCenter(moneySymbolTextSize)

                            // Rows start after the podium, e.g. for 5 entries subList(3, 5) puts
                            // items 3 and 4 into the list.
                            adapter.setList(dataList.subList(3, dataList.size))
                        }
                    }
                    // The empty state shows only when the ranking itself is empty. Cases 0 to 3
                    // leave no entries below the header, so the adapter's rows are cleared.
                    if (dataList.size <= 3) adapter.setList(LinkedList())
                    if (dataList.isEmpty()) loadingService?.showCallback(EmptyCallback::class.java)
                }
                // With no rows loaded yet, the failure view shows the server message; otherwise a
                // toast keeps the current list visible.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        loadingService.setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }
                    // Ends any running load-more before disabling it.
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.loadMoreComplete()
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = false
                }
                // Same pattern as the failure branch, using the network error view.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        loadingService.setNetworkErrorViewData(result.msg)
                        loadingService.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.loadMoreComplete()
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = false
                }
                // Same pattern, using the server error view.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        loadingService.setServeErrorViewData(result.msg)
                        loadingService.showCallback(ServerErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.loadMoreComplete()
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = false
                }
                // Same pattern, using the local error view.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        loadingService.setLocalErrorViewData(result.msg)
                        loadingService.showCallback(LocalErrorCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.loadMoreComplete()
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = false
                }
                // Nothing changes here for this code; the refresh was already finished above and
                // load more stays enabled.
                BaseResult.NEED_LOGIN_CODE -> {
                }
                else -> {
                    // Any unlisted code falls back to the failure view or a toast, like
                    // FAILURE_CODE.
                    if (isEmpty) {
                        loadingService.setFailureViewData(result.msg)
                        loadingService.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService.toast(result.msg)
                    }
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.loadMoreComplete()
                    if (recyclerView is LoadMoreModule || recyclerView == null) recyclerView?.loadMoreModule?.isEnableLoadMore = false
                }
            }
        }
    }

}
