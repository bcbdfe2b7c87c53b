/*
 * Shows the withdrawal records in a pull-to-refresh list and switches between the list, empty and
 * error pages through the loading service. initView sets up the title bar, the loading pages, item
 * spacing and the refresh and load-more listeners. Both listeners call initData, which asks the
 * presenter for the data. The presenter replies through onGetWithdrawalRecordListData, which ends
 * the refresh, turns both gestures back on and then picks what to show from the result code.
 * Refresh and load more each turn the other off until that reply comes back.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.WithdrawalRecordAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.WithdrawalItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.WithdrawalRecordPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * <pre>
 *     @description : 提现记录页面
 * </pre>
 */
@ContentView(R.layout.activity_common_recyclerview)
class WithdrawalRecordActivity : MvpActivity<MineContract.IWithdrawalRecordPresenter>(),
    MineContract.IWithdrawalRecordView {

    /**
     * 适配器
     */
    private val adapter: WithdrawalRecordAdapter by lazy { WithdrawalRecordAdapter() }

    /**
     * The presenter gets this activity as its view, so results come back through
     * onGetWithdrawalRecordListData.
     */
    override fun createPresenter(): MineContract.IWithdrawalRecordPresenter {
        return WithdrawalRecordPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "提现记录").setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick { finishWithAnimation() }
        // Registers an image and a text for each loading state. The error texts start empty
        // because each error branch sets them from result.msg just before showing the page.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            setEmptyViewData(R.mipmap.ic_income_detail_non_data, "暂时没有提现记录哦～")
            setFailureViewData(R.mipmap.ic_income_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        //设置RecyclerView
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemDividerDecoration.Builder()
            .setVGap(DimenUtils.dip2px(this, 13f))
            //设置第一行距离顶部的距离
            .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
            //设置最后一行距离底部的距离
            .setLastRowMarginBottom(DimenUtils.dip2px(this, 10f))
            .build()
        )
        //设置下拉刷新、上拉加载更多
        val baseAdapter: BaseQuickAdapter<*, *> = adapter
        val pageHelper: PageHelper<*>? = null
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        // Starting a refresh turns off load more, so both requests cannot run at once. Load more
        // is turned back on in the response handler.
        srl.setOnRefreshListener {
            // The load-more setup runs only if the adapter implements LoadMoreModule. Otherwise
            // only pull-to-refresh is wired.
            if (baseAdapter is LoadMoreModule) {
                baseAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (baseAdapter is LoadMoreModule) {
            baseAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Loading more turns off pull-to-refresh. setEnableRefresh(true) in the
                    // response handler turns it back on.
                    srl.setEnableRefresh(false)
                    initData()
                }
            })
        }
        // The adapter is attached only after its load-more listener is set.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The first load, a refresh and a load more all send this same request.
        mPresenter?.getWithdrawalRecordListData(HttpRequest(adapter, null))
    }

    override fun onGetWithdrawalRecordListData(result: BaseResult<List<WithdrawalItem>>) {
        // If loadingService is null, nothing below runs, including finishing the refresh and
        // turning the gestures back on.
        loadingService?.apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val mAdapter: BaseQuickAdapter<WithdrawalItem, RecyclerViewHolder>? = adapter
            // Read before setList, so it tells whether the list was empty before this response.
            // The error branches use it to choose a full page or a toast. For example, with 3
            // records already shown, a network error only shows a toast and keeps the 3 rows.
            val isEmpty = adapter.data.isEmpty()
            // The refresh header ends in its success or failure state, depending on
            // result.isSuccess.
            srl?.finishRefresh(result.isSuccess)//传入false表示刷新失败
            srl?.setEnableRefresh(true)//开启刷新
            if (mAdapter is LoadMoreModule?) {
                mAdapter?.loadMoreModule?.isEnableLoadMore = true//开启加载更多
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    //请求成功
                    showSuccess()
                    //设置数据并回到顶部
                    adapter.setList(result.data)
                    // setList replaces the whole list, so the view scrolls back to the first item.
                    adapter.recyclerView?.scrollToPosition(0)
                    //根据数据是否为空显示空页面
                    if (adapter.data.isEmpty()) {
                        // A successful reply with no records shows the empty page instead of a
                        // blank list.
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Failure codes show the failure page with the server message when there were no
                // rows, and a toast otherwise.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        //当前主动切换到自定义的failureCallBack来展示失败页面
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (mAdapter is LoadMoreModule?) {
                        // Ends the load-more footer, then turns load more off so it does not fire
                        // again. It stays off until the next response turns it back on.
                        mAdapter?.loadMoreModule?.loadMoreComplete()//加载完成
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false//关闭加载更多
                    }
                }
                // Same pattern as the failure branch, but it shows the network-error page.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (mAdapter is LoadMoreModule?) {
                        mAdapter?.loadMoreModule?.loadMoreComplete()//加载完成
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false//关闭加载更多
                    }
                }
                // Same pattern again, with the server-error page.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (mAdapter is LoadMoreModule?) {
                        mAdapter?.loadMoreModule?.loadMoreComplete()//加载完成
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false//关闭加载更多
                    }
                }
                // Same pattern again, with the local-error page.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (mAdapter is LoadMoreModule?) {
                        mAdapter?.loadMoreModule?.loadMoreComplete()//加载完成
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false//关闭加载更多
                    }
                }
                // For this code the page state and load-more footer are left unchanged. The
                // refresh was already finished and both gestures turned back on above.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录时不做处理
                }
                else -> {
                    // Any other code is handled like a failure: the failure page with the message
                    // when empty, a toast when rows exist.
                    if (isEmpty) {
                        //也可以采用如下方式切换显示问题
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (mAdapter is LoadMoreModule?) {
                        mAdapter?.loadMoreModule?.loadMoreComplete()//加载完成
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false//关闭加载更多
                    }
                }
            }
        }
    }
}
