/*
 * Shows a paged, pull-to-refresh list of goods for one category and opens a goods detail screen
 * when an item is tapped. initView sets up the loading pages, row spacing, refresh and load-more
 * listeners, and both listeners call initData, which builds a request around the adapter's page
 * helper and hands it to the presenter. The presenter answers through onGetCategoryGoodsListData,
 * which ends the refresh, turns both gestures back on, then fills the list or shows an error.
 * While one gesture is loading, the other is switched off, so refresh and load-more do not run
 * together.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.CategoryGoodsAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.IndexContract.ICategoryPresenter
import com.aldevio.taobaoke.contract.IndexContract.ICategoryView
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.CategoryPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.include_common_recyclerview.view.*

@ContentView(R.layout.include_common_recyclerview)
class CategoryFragment : MvpFragment<ICategoryPresenter>(), ICategoryView {

    // The page helper read from this adapter may be null, so every use goes through a null check
    // or a safe call.
    private val adapter by lazy { CategoryGoodsAdapter() }
    // Falls back to "0" when the fragment has no arguments or no "categoryId" key.
    private val categoryId by lazy {
        arguments?.getString("categoryId") ?: "0"
    }

    // The presenter gets this fragment as its view, and its results come back through
    // onGetCategoryGoodsListData.
    override fun createPresenter(): ICategoryPresenter = CategoryPresenter(this)

    override fun initView() {
        // The error messages start empty here; each error branch in onGetCategoryGoodsListData
        // fills in result.msg before it shows its page.
        requireView().recyclerView.configLoading {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂时没有商品哦`")
            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // Adds 13dp above the first row, 13dp between rows and 6dp below the last row; attachAty!!
        // throws if the fragment has no attached activity.
        requireView().recyclerView.addItemDecoration(
                ItemDividerDecoration.Builder().setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 13f))
                        .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                        .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 6f)).build()
        )
        // Typed as the base adapter so the LoadMoreModule checks below are tested at run time.
        val baseAdapter: BaseQuickAdapter<*, *> = adapter
        val srl = requireView().srl
        val pageHelper = adapter.pageHelper
        // pull to refresh restarts paging from the first page
        srl.setOnRefreshListener {
            // Load-more is turned off so reaching the list's end cannot start a second request
            // during the refresh; the response handler turns it back on.
            if (baseAdapter is LoadMoreModule) {
                baseAdapter.loadMoreModule.isEnableLoadMore = false
            }
            // The page helper is reset before initData so the new request asks for the first page.
            pageHelper?.refresh()
            initData()
        }
        if (baseAdapter is LoadMoreModule) {
            baseAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
                // Refresh stays off while the next page loads and is turned back on when any
                // response arrives.
                srl.setEnableRefresh(false)
                initData()
            })
        }
        adapter.setOnItemClickListener(OnItemClickListener(this::onItemClick))
        requireView().recyclerView.adapter = adapter
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
        // The position indexes the adapter's data, and the cast throws if that item is not a
        // BaseGoodsItem.
        val data = adapter.data[position] as BaseGoodsItem
        val intent = Intent(attachAty, GoodsDetailActivity::class.java)
        intent.putExtra("goodsId", data.goodsId)
        startActivityWithAnimation(intent)
    }

    override fun initData() {
        // The request carries the adapter and its page helper; the three fixed parameters select
        // this category with an empty query and sort value "1".
        val request = HttpRequest(adapter, adapter.pageHelper).apply {
            put("cid", categoryId)
            put("q", "")
            put("sort", "1")
        }
        mPresenter?.getCategoryGoodsListData(request)
    }

    override fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>) {
        // Without a loading service, the response is dropped and no view is touched.
        val loadingService = this.loadingService ?: return
        val srl = requireView().srl
        val adapter = this.adapter
        // Read before the list changes; in the error branches it chooses a full-page error for an
        // empty list or a toast that keeps the items already shown.
        val empty = adapter.data.isEmpty()
        // The refresh ends with a success or failure state that follows result.isSuccess.
        srl?.finishRefresh(result.isSuccess)
        srl?.setEnableRefresh(true)
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.isEnableLoadMore = true
        }
        when (result.code) {
            BaseResult.SUCCESS_CODE -> {
                loadingService.showSuccess()
                val data = result.data
                val pageHelper = adapter.pageHelper
                if (adapter is LoadMoreModule && pageHelper != null) {
                    // The first page replaces the list and scrolls to the top, and later pages are
                    // appended. With pageSize 20, a page of 20 calls loadMoreComplete, while a
                    // page of 7, an empty page or null data calls loadMoreEnd.
                    if (pageHelper.currentPage == pageHelper.startPage) {
                        adapter.setList(data)
                        adapter.recyclerView?.scrollToPosition(0)
                    } else {
                        adapter.addData(data ?: emptyList())
                    }
                    if (data.isNullOrEmpty()) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else if (data.size < pageHelper.pageSize) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // Without a page helper or load-more support, every result replaces the whole
                    // list.
                    adapter.setList(data)
                    adapter.recyclerView?.scrollToPosition(0)
                }
                // Checks the whole list after the update, so an empty later page on a non-empty
                // list does not show the empty page.
                if (adapter.data.isNullOrEmpty()) {
                    loadingService.showCallback(EmptyCallback::class.java)
                }
            }
            // After this and every other error branch, load-more stays off until a later response
            // turns it on, but refresh is already back on, so pulling down retries.
            BaseResult.FAILURE_CODE -> {
                if (empty) {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            // Same handling as failure, but with the network error page.
            BaseResult.NETWORK_ERROR_CODE -> {
                if (empty) {
                    loadingService.setNetworkErrorViewData(result.msg)
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            // Same handling as failure, but with the server error page.
            BaseResult.SERVER_ERROR_CODE -> {
                if (empty) {
                    loadingService.setServeErrorViewData(result.msg)
                    loadingService.showCallback(ServerErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            // Same handling as failure, but with the local error page.
            BaseResult.LOCAL_ERROR_CODE -> {
                if (empty) {
                    loadingService.setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            // Refresh and load-more were already finished and re-enabled above, so this code
            // leaves the current view as it is and only ends a pending load-more.
            BaseResult.NEED_LOGIN_CODE -> {
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
            else -> {
                // Any code not matched above is shown like a failure.
                if (empty) {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
        }
    }

}
