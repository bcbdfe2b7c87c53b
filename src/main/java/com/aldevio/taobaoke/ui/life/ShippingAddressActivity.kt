/*
 * Shows the shipping-address list in a pull-to-refresh, load-more list. Depending on the launch
 * mode, tapping an address either returns it to the caller or opens it for editing. initView sets
 * up the title bar, the loading-state views, the list spacing and the refresh and load-more
 * listeners, and both listeners call initData to send a request through the presenter.
 * onGetShippingAddress handles each response: it ends the refresh, restores load-more, then
 * replaces or appends rows or shows an empty or error state by result code. Returning from the
 * edit screen with RESULT_OK starts the refresh listener again.
 */
package com.aldevio.taobaoke.ui.life

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ShippingAddressAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.ShippingAddressEntity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.ShippingAddressPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 收货地址
 */
@ContentView(R.layout.activity_common_recyclerview)
class ShippingAddressActivity : MvpActivity<LifeContract.IShippingAddressPresenter>(), LifeContract.IShippingAddressView {

    /**
     * Launch modes, matched by their string value against the "type" intent extra.
     */
    sealed class OperateType(val value: String) {
        object Choose : OperateType("choose")
        object Normal : OperateType("normal")
    }

    /**
     * Resolved once, on first access. A missing extra or any string other than "choose" gives
     * Normal, so only callers that pass "choose" get the tapped address back.
     */
    private val type by lazy {
        when (intent.getStringExtra("type")) {
            OperateType.Choose.value -> OperateType.Choose
            else -> OperateType.Normal
        }
    }

    /**
     * One lazy instance shared by setup, requests, clicks and responses, so every step reads the
     * same pageHelper and data list.
     */
    private val adapter: ShippingAddressAdapter by lazy {
        ShippingAddressAdapter()
    }

    /**
     * The presenter is built with this activity as its view, which implements the
     * onGetShippingAddress callback.
     */
    override fun createPresenter() = ShippingAddressPresenter(this)

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(
            this,
            "收货地址"
        )
            .setRightImage(R.mipmap.ic_shipping_address_add)
            .setStatusColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        // Uses request code 0, the same as the edit-from-list path. onActivityResult ignores the
        // request code, so saving from either path refreshes the list.
        findViewById<ImageView>(R.id.rightImage).singleClick {
            startActivityForResultWithAnimation(
                Intent(
                    this,
                    EditShippingAddressActivity::class.java
                ), 0
            )
        }
        // loadingService is set only if register returns non-null. All response handling in
        // onGetShippingAddress runs inside loadingService?.run, so with no service no result is
        // applied. The failure, local and server error texts start blank and are filled from
        // result.msg when shown.
        loadingService = Loading.default.register(findViewById<RecyclerView>(R.id.recyclerView))?.apply {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有收货地址信息哦～")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // Gives 13dp above the first row and between rows, converted to pixels for this screen.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setVGap(DimenUtils.dip2px(this, 13f))
                .build()
        )
        findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(10)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        //下拉刷新与上拉加载均重新请求数据
        val requestAdapter: BaseQuickAdapter<*, *> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Refresh turns load-more off so a page append cannot run alongside it.
        // pageHelper.refresh() runs before the request, and the success branch later compares
        // currentPage with startPage to choose between replacing and appending.
        srl.setOnRefreshListener {
            if (requestAdapter is LoadMoreModule) {
                requestAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (requestAdapter is LoadMoreModule) {
            // Load-more turns pull-to-refresh off for the same reason. Both switches are turned
            // back on at the top of onGetShippingAddress, whatever the result code.
            requestAdapter.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }

        // Registered as the whole-item click listener despite its name, so a tap anywhere on a row
        // lands here.
        adapter.setOnItemClickListener(::onItemChildClick)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // If mPresenter is null no request is sent, and the refresh or load-more indicator started
        // by the caller stays active.
        mPresenter?.getShippingAddress(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so a save from either the add button or a tapped row
        // triggers autoRefresh.
        if (resultCode == Activity.RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes every adapter item is a ShippingAddressEntity. position comes straight
        // from the click listener.
        val entity = adapter.data[position] as ShippingAddressEntity
        val intent = Intent(this,
            EditShippingAddressActivity::class.java
        ).apply {
            // The same extra serves both modes: the caller reads it in Choose mode, and the editor
            // reads it in Normal mode.
            putExtra("addressEntity", entity)
        }
        when (type) {
            is OperateType.Choose -> {
                // The result intent still targets EditShippingAddressActivity, but here it only
                // carries the "addressEntity" extra back to the caller.
                setResult(Activity.RESULT_OK, intent)
                finishWithAnimation()
            }
            else -> {
                startActivityForResultWithAnimation(
                    intent,
                    0
                )
            }
        }
    }

    /**
     * Called with each list response. Refresh and load-more state are reset before the result code
     * is examined.
     */
    override fun onGetShippingAddress(result: BaseResult<PageWrapperEntity<ShippingAddressEntity>>) {
        loadingService?.run {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // Local typed copy so setList and addData accept List<ShippingAddressEntity>.
            val adapter: BaseQuickAdapter<ShippingAddressEntity, RecyclerViewHolder> = this@ShippingAddressActivity.adapter
            // Taken before any data changes. The error branches use it to choose between a
            // full-page error and a toast: a failed first load shows the error view, while a
            // failed later page with rows already shown only toasts and keeps the rows.
            val isEmpty = adapter.data.isEmpty()
            //下拉刷新结束
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            //恢复上拉加载
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val data = result.data?.data
                    val pageHelper = this@ShippingAddressActivity.adapter.pageHelper
                    when {
                        // Paging needs both LoadMoreModule and a non-null pageHelper. Otherwise
                        // the else branch just replaces the list with whatever came back.
                        adapter is LoadMoreModule
                                && pageHelper != null -> {
                            when {
                                // On the start page the list is replaced and scrolled to the top.
                                // On any later page the rows are appended, with null treated as no
                                // rows.
                                pageHelper.currentPage == pageHelper.startPage -> {
                                    adapter.setList(data)
                                    adapter.recyclerView?.scrollToPosition(0)
                                }
                                else -> adapter.addData(data ?: emptyList())
                            }
                            //处理是否有下一页
                            when {
                                //当前页没有数据 或者 传回来的数据不足每一页的数量时，就不请求了
                                data.isNullOrEmpty() -> adapter.loadMoreModule.loadMoreEnd()
                                // With pageSize 10, a page of 7 rows ends paging. A full page of
                                // 10 calls loadMoreComplete, so another page can be requested.
                                data.size < pageHelper.pageSize -> adapter.loadMoreModule.loadMoreEnd()
                                else -> adapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        else -> {
                            adapter.setList(data)
                            adapter.recyclerView?.scrollToPosition(0)
                        }
                    }
                    //如果success没有数据就走空页面
                    if (adapter.data.isEmpty()) {
                        // Checked after the update, so appending an empty page to a non-empty list
                        // does not show the empty view; only an empty total list does.
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // The failure, network, server, local and unknown-code branches share one pattern.
                // Load-more is completed and then switched off, and it stays off until a later
                // response, such as one from pull-to-refresh, turns it back on at the top of this
                // method.
                BaseResult.FAILURE_CODE -> {
                    when (isEmpty) {
                        true -> {
                            // Replaces the blank failure text set in initView with the server's
                            // message.
                            setFailureViewData(result.msg)
                            showCallback(FailureCallback::class.java)
                        }
                        else -> toast(result.msg)
                    }
                    //加载下页失败
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern as the failure branch, using the network-error view.
                BaseResult.NETWORK_ERROR_CODE -> {
                    when (isEmpty) {
                        true -> {
                            setNetworkErrorViewData(result.msg)
                            showCallback(NetworkErrorCallback::class.java)
                        }
                        else -> toast(result.msg)
                    }
                    //加载下页失败
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern, using the server-error view and its setter.
                BaseResult.SERVER_ERROR_CODE -> {
                    when (isEmpty) {
                        true -> {
                            setServeErrorViewData(result.msg)
                            showCallback(ServerErrorCallback::class.java)
                        }
                        else -> toast(result.msg)
                    }
                    //加载下页失败
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern, using the local-error view.
                BaseResult.LOCAL_ERROR_CODE -> {
                    when (isEmpty) {
                        true -> {
                            setLocalErrorViewData(result.msg)
                            showCallback(LocalErrorCallback::class.java)
                        }
                        else -> toast(result.msg)
                    }
                    //加载下页失败
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // The refresh has already been finished and load-more re-enabled above; only a
                // pending load-more still needs to be marked complete here.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录时此处只结束加载更多
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any code not listed above is treated like FAILURE_CODE.
                    when (isEmpty) {
                        true -> {
                            setFailureViewData(result.msg)
                            showCallback(FailureCallback::class.java)
                        }
                        else -> toast(result.msg)
                    }
                    //加载下页失败
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

}
