/*
 * Shows the user's top-up balance records in a paged list with pull-to-refresh and load-more.
 * initView wires both gestures to initData, which asks the presenter for a page built from the
 * adapter and its page helper. The presenter answers through onGetTopUpBalanceRecordList. On
 * success that callback replaces or appends the list. On an error it shows a full-screen state or
 * a toast, depending on whether the list was empty before the reply. Refresh and load-more each
 * disable the other while a request runs, and every reply turns both back on.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.TopUpBalanceRecordAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.TopUpBalanceRecordEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.TopUpBalanceRecordPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

@ContentView(R.layout.activity_common_recyclerview)
class TopUpBalanceRecordActivity: MvpActivity<MineContract.ITopUpBalanceRecordPresenter>(),MineContract.ITopUpBalanceRecordView {


    override fun createPresenter(): MineContract.ITopUpBalanceRecordPresenter {
        // The presenter holds this view and reports each page back through
        // onGetTopUpBalanceRecordList.
        return TopUpBalanceRecordPresenter(this)
    }

    // One adapter instance serves as the request's source of paging state through its pageHelper
    // and as the target the reply writes into.
    private val adapter:TopUpBalanceRecordAdapter by lazy {
        TopUpBalanceRecordAdapter()
    }

    override fun initView() {
        config{
            darkFont = true
        }

        TitleBar.getTitleBar(this, "充值记录")
                .setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick { finishWithAnimation() }

        // Failure-type states get empty texts here; the reply handler fills them with result.msg
        // just before showing them.
        recyclerView.configLoading{
            setEmptyViewData(R.mipmap.ic_order_non_data,"暂时没有充值哦~")
            setFailureViewData(R.mipmap.ic_order_non_data,"")
            setLocalErrorViewData(R.mipmap.ic_order_non_data,"")
            setServeErrorViewData(R.mipmap.ic_order_non_data,"")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error,"")
        }

        // Rows get 13dp above the first item, between items and below the last item, converted to
        // pixels for this screen.
        recyclerView.addItemDecoration(ItemDividerDecoration.Builder()
                                               .setFirstRowMarginTop(DimenUtils.dip2px(this,13f))
                                               .setVGap(DimenUtils.dip2px(this,13f))
                                               .setLastRowMarginBottom(DimenUtils.dip2px(this,13f))
                                               .build())

        val requestAdapter: BaseQuickAdapter<*, *> = adapter
        val pageHelper = adapter.pageHelper
        // Refresh turns load-more off and resets the page helper before requesting, so the reply
        // sees currentPage equal to startPage and replaces the list instead of appending.
        srl.setOnRefreshListener {
            if (requestAdapter is LoadMoreModule) {
                requestAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }

        if (requestAdapter is LoadMoreModule) {
            // Load-more turns refresh off and does not reset the page helper, so its reply takes
            // the append branch.
            requestAdapter.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }

        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // If no presenter exists yet, the safe call skips the request and nothing comes back.
        mPresenter?.getTopUpBalanceRecordList(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onGetTopUpBalanceRecordList(result: BaseResult<PageWrapperEntity<TopUpBalanceRecordEntity>>) {
        loadingService?.apply {
            val quickAdapter: BaseQuickAdapter<TopUpBalanceRecordEntity, RecyclerViewHolder> = adapter
            // This is captured before the list changes, and it decides whether an error replaces
            // the whole screen or only shows a toast.
            val isNoData = adapter.data.isNullOrEmpty()
            // The refresh animation ends with the success flag, and refresh is re-enabled whatever
            // the result code.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (quickAdapter is LoadMoreModule) {
                quickAdapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val list = result.data?.data
                    val pageHelper: PageHelper<TopUpBalanceRecordEntity>? = adapter.pageHelper
                    if (quickAdapter is LoadMoreModule && pageHelper != null) {
                        // the first page replaces the list, later pages are appended
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            quickAdapter.setList(list)
                            // After a first page replaces the list, it scrolls back to the top so
                            // the user sees the newest records.
                            quickAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            quickAdapter.addData(list ?: emptyList())
                        }
                        // Paging ends on an empty or short page. With a page size of 10, a reply
                        // of 7 items calls loadMoreEnd, while 10 items calls loadMoreComplete so
                        // the next scroll asks for another page.
                        if (list.isNullOrEmpty()) {
                            quickAdapter.loadMoreModule.loadMoreEnd()
                        } else if (list.size < pageHelper.pageSize) {
                            quickAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            quickAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        // Without a page helper, every reply is treated as the whole list and
                        // replaces it.
                        quickAdapter.setList(list)
                        quickAdapter.recyclerView?.scrollToPosition(0)
                    }

                    // This checks the list after the update, so an empty first page shows the
                    // empty state, while an empty later page keeps the rows already loaded.
                    if (adapter.data.isNullOrEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // Only a screen that had no rows is swapped for the failure view; existing
                    // rows stay and the message appears as a toast.
                    if (isNoData) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    // After an error, load-more stops and stays disabled until the next reply
                    // re-enables it, which after an error comes from a pull-to-refresh.
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isNoData) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isNoData) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isNoData) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
                // A login-required reply changes no view state and shows no message here; it only
                // stops and disables load-more.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
                else -> {
                    // Codes not matched above are handled the same way as FAILURE_CODE.
                    if (isNoData) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (quickAdapter is LoadMoreModule) {
                        quickAdapter.loadMoreModule?.apply {
                            loadMoreComplete()
                            isEnableLoadMore = false
                        }
                    }
                }
            }
        }
    }
}
