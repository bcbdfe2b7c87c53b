/*
 * Shows one JD category's goods in a paged list and opens a goods detail screen when an item is
 * tapped. initView sets up the loading-state views, the dividers, a hidden banner header,
 * pull-to-refresh and load-more, and both refresh and load-more end in initData. initData builds
 * an HttpRequest from the adapter, its page helper and the category id, and hands it to the
 * presenter. onGetCategoryGoodsListData is the view callback that applies a result: it replaces or
 * appends goods depending on the page, or shows an error state or a toast. While a refresh is
 * running, load-more is switched off, and while a load-more is running, refresh is switched off,
 * until a result re-enables both.
 */
package com.aldevio.taobaoke.ui.index.jd

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.CategoryGoodsAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.JDIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.jd.JDCategoryPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.include_common_recyclerview.*
import kotlinx.android.synthetic.main.include_common_recyclerview.view.*

@ContentView(R.layout.include_common_recyclerview)
class CategoryFragment : MvpFragment<JDIndexContract.IJDCategoryPresenter>(),
    JDIndexContract.IJdCategoryView, OnItemClickListener {

    // Read once, on first use, from the "categoryId" argument; falls back to "0" when the
    // arguments or the key are missing, and is sent as "cid" in every request.
    private val categoryId: String by lazy {

        arguments?.getString("categoryId") ?: "0"
    }

    override fun createPresenter(): JDIndexContract.IJDCategoryPresenter {

        return JDCategoryPresenter(this)
    }

    // The single adapter for the list; its pageHelper holds the paging state that initData sends
    // and the result handler reads to choose between replacing and appending.
    private val adapter: CategoryGoodsAdapter by lazy { CategoryGoodsAdapter() }

    override fun initView() {

        // The empty state gets its own text; the other states start with blank text, which the
        // result handler fills with the server's message before showing them.
        requireView().recyclerView.configLoading {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂时没有商品哦`")
            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Adds 13dp above the first row, 13dp between rows and 6dp below the last row; attachAty
        // must be non-null when initView runs, or the !! throws.
        requireView().recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 13f))
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 6f))
                .build()
        )

        // Inflated with srl as parent only for layout params (attach is false), so the adapter
        // alone owns the view.
        val header = layoutInflater.inflate(
            R.layout.item_list_platform_banner_image,
            requireView().srl, false
        ).apply {

            findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(R.mipmap.ic_jd_index_fragment_banner)

            // Hidden until the first page of goods arrives
            visibility = View.GONE
        }

        // The result handler later reveals this view through headerLayout.getChildAt(0), so it
        // must remain the first header added.
        adapter.addHeaderView(header)

        val refreshLayout = srl

        // Load-more is disabled first so it cannot fire while the refresh request is running;
        // pageHelper.refresh() is called before initData so the request reflects the refreshed
        // page state.
        refreshLayout.setOnRefreshListener {

            if (adapter is LoadMoreModule) {

                adapter.loadMoreModule?.isEnableLoadMore = false
            }

            adapter.pageHelper?.refresh()

            initData()
        }

        if (adapter is LoadMoreModule) {

            adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {

                override fun onLoadMore() {

                    // Pull-to-refresh stays off until onGetCategoryGoodsListData turns it back on.
                    refreshLayout.setEnableRefresh(false)

                    initData()
                }
            })
        }

        adapter.setOnItemClickListener(this)

        requireView().recyclerView.adapter = adapter
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Assumes every item in the adapter's data is a BaseGoodsItem; only its goodsId is passed
        // to the detail screen.
        val item = adapter.data[position] as BaseGoodsItem

        val intent = Intent(
            attachAty,
            JDGoodsDetailActivity::class.java
        ).apply {

            putExtra("goodsId", item.goodsId)
        }

        startActivityWithAnimation(intent)
    }

    override fun initData() {

        // A new request is built for each call, so the page sent is whatever pageHelper holds at
        // that moment.
        val httpRequest = HttpRequest(adapter, adapter.pageHelper)

        httpRequest["cid"] = categoryId

        // When mPresenter is null, no request is sent.
        mPresenter?.getCategoryGoodsListData(httpRequest)
    }

    override fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>) {

        // All result handling is skipped when loadingService is null.
        loadingService?.apply {

            val refreshLayout = requireView().srl

            // Whether the list was empty before this result is applied
            val empty = adapter.data.isEmpty()

            // Refresh and load-more are both re-enabled whatever the outcome, which undoes
            // whichever one the triggering action had disabled; the error branches below then
            // switch load-more off again.
            refreshLayout?.finishRefresh(result.isSuccess)
            refreshLayout?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {

                adapter.loadMoreModule?.isEnableLoadMore = true
            }

            val codeData = result.data

            when (result.code) {

                BaseResult.SUCCESS_CODE -> {

                    showSuccess()

                    val pageHelper = adapter.pageHelper

                    if (adapter is LoadMoreModule && pageHelper != null) {

                        // With startPage 1, a reply for page 1 replaces the list and scrolls to
                        // the top; a reply for page 3 is appended to the existing items.
                        if (pageHelper.currentPage == pageHelper.startPage) {

                            adapter.setList(codeData)

                            adapter.recyclerView?.scrollToPosition(0)
                        } else {

                            adapter.addData(codeData ?: emptyList())
                        }

                        // With pageSize 20, a null or empty page or a page of 12 items ends
                        // paging; exactly 20 items allows another load.
                        if (codeData == null || codeData.isEmpty()) {

                            adapter.loadMoreModule.loadMoreEnd()
                        } else if (codeData.size < pageHelper.pageSize) {

                            adapter.loadMoreModule.loadMoreEnd()
                        } else {

                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {

                        // Without load-more support or a page helper, every result replaces the
                        // whole list.
                        adapter.setList(codeData)

                        adapter.recyclerView?.scrollToPosition(0)
                    }


                    // Measured after the new data is applied, unlike empty, which was taken
                    // before.
                    val isEmpty: Boolean
                    adapter.data.apply {

                        isEmpty = this.isEmpty()
                    }

                    if (!isEmpty) {

                        // The banner appears once there are goods; nothing here hides it again.
                        adapter.headerLayout?.getChildAt(0)?.visibility = View.VISIBLE
                    }

                    if (isEmpty) showCallback(EmptyCallback::class.java)
                }

                // A full-page failure view is shown only when no goods were displayed before this
                // result; otherwise the list stays as it was and the message is toasted.
                BaseResult.FAILURE_CODE -> {

                    if (empty) {

                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {

                        toast(result.msg)
                    }

                    // Load-more stays disabled after an error until the next result from a
                    // pull-to-refresh turns it back on.
                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling as a failure, but with the network-error view.
                BaseResult.NETWORK_ERROR_CODE -> {

                    if (empty) {

                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {

                        toast(result.msg)
                    }

                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling as a failure, but with the server-error view.
                BaseResult.SERVER_ERROR_CODE -> {

                    if (empty) {

                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {

                        toast(result.msg)
                    }

                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling as a failure, but with the local-error view.
                BaseResult.LOCAL_ERROR_CODE -> {

                    if (empty) {

                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {

                        toast(result.msg)
                    }

                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Nothing changes for this code beyond the refresh restored above and ending a
                // pending load-more.
                BaseResult.NEED_LOGIN_CODE -> {

                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                else -> {

                    // Any unlisted code is handled exactly like FAILURE_CODE.
                    if (empty) {

                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {

                        toast(result.msg)
                    }

                    if (adapter is LoadMoreModule) {

                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }
}
