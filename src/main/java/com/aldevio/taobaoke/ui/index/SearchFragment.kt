/*
 * Shows the goods results for one search keyword and search type in a pull-to-refresh list with
 * paged loading, and fades a prompt view out as the list scrolls. initView wires the list, the
 * refresh and load-more listeners, and the scroll fade. A refresh, a load-more, onResume or
 * updateKeyword all lead to initData, which sends the keyword and the adapter's pageHelper through
 * the presenter. The presenter answers in onGetSearchGoodsListData, which fills or extends the
 * list, ends the refresh or load-more, and picks an empty, error or toast display. Refresh and
 * load-more switch each other off while a request runs, and the result handler switches them back
 * on.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.SearchGoodsAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.SearchPresenter
import com.aldevio.taobaoke.ui.index.jd.JDGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.pdd.PddGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.vip.VipGoodsDetailActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_search.*

@ContentView(R.layout.fragment_search)
public class SearchFragment : MvpFragment<IndexContract.ISearchPresenter>(), IndexContract.ISearchView, OnItemClickListener {

    // Scroll distance in pixels over which the prompt fades from fully visible to invisible; set
    // in initView from 45dp.
    private var offsetY: Float = 0f
    // Running sum of vertical scroll deltas, used to compute the prompt's alpha; updateKeyword
    // sets it back to 0.
    private var totalScrollY = 0f

    // Falls back to Complex when the "searchType" argument is missing or is not a SearchType.
    private val searchType by lazy { (arguments?.getSerializable("searchType") as? SearchRecordActivity.Companion.SearchType) ?: SearchRecordActivity.Companion.SearchType.Complex }
    private val adapter by lazy { SearchGoodsAdapter() }
    // Current keyword; onResume and updateKeyword replace it, and initData sends it with each
    // request.
    private var keyword: String = ""

    override fun createPresenter(): IndexContract.ISearchPresenter {
        return SearchPresenter(this)
    }

    override fun initView() {
        // Becomes blank when no "keyword" argument was passed.
        keyword = arguments?.getString("keyword") ?: ""
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_search_non_data, "您搜索的商品没有参与优惠， 您可以复制名称搜同款~")
            setFailureViewData(R.mipmap.ic_search_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_search_non_data, "")
            setServeErrorViewData(R.mipmap.ic_search_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Needs the fragment to be attached, because attachAty!! throws when it is null.
        offsetY = DimenUtils.dip2px(attachAty!!, 45f).toFloat()
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 63f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 13f))
                .build()
        )

        // Fade the prompt out over the first offsetY pixels of scrolling
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalScrollY += dy
                // Clamps the distance used for the fade; for example, with offsetY 90 and
                // totalScrollY 30, t is 30, alpha is 1/3 and the prompt's alpha becomes 2/3; from
                // 90 on, the prompt stays at alpha 0.
                val t = if (totalScrollY >= offsetY) offsetY else if (totalScrollY < 0) offsetY else totalScrollY
                val alpha = t / offsetY
                // Writes the alpha only when it changes, so scrolling past the fade distance does
                // not set the same value again.
                if (prompt.alpha != 1 - alpha) {
                    prompt.alpha = 1 - alpha
                }
            }
        })
        recyclerView.setHasFixedSize(true)
        adapter.setOnItemClickListener(this)
        val pageHelper = adapter.pageHelper
        srl.setOnRefreshListener(object : OnRefreshListener {
            // Switches load-more off so a load-more cannot run alongside the refresh;
            // onGetSearchGoodsListData turns it back on when the result arrives.
            override fun onRefresh(it: RefreshLayout) {
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
                pageHelper?.refresh()
                initData()
            }
        })
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Switches refresh off while a page is loading, for the same reason; the
                    // result handler turns it back on.
                    srl.setEnableRefresh(false)
                    initData()
                }
            })
        }
        // The adapter is attached last; initData's Complex branch reads the page helper through
        // recyclerView.adapter, so it only takes effect once this has run.
        recyclerView.adapter = adapter
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Uses the adapter passed to the listener, which is the SearchGoodsAdapter set in
        // initView, so each item is a GoodsItem.
        val goodsItem = adapter.data[position] as GoodsItem
        val intent = Intent().putExtra("goodsId", goodsItem.goodsId)
        // Sources "0" and "1" both open GoodsDetailActivity, "2" and "3" open their own detail
        // screens, and any other value opens VipGoodsDetailActivity.
        when (goodsItem.goodsSource) {
            "0" -> intent.setClass(attachAty, GoodsDetailActivity::class.java)
            "1" -> intent.setClass(attachAty, GoodsDetailActivity::class.java)
            "2" -> intent.setClass(attachAty, JDGoodsDetailActivity::class.java)
            "3" -> intent.setClass(attachAty, PddGoodsDetailActivity::class.java)
            else -> intent.setClass(attachAty, VipGoodsDetailActivity::class.java)
        }
        startActivityWithAnimation(intent)
    }

    override fun initData() {
        // Complex search loads a single page only
        if (searchType == SearchRecordActivity.Companion.SearchType.Complex) {
            (recyclerView.adapter as? SearchGoodsAdapter)?.pageHelper?.setPageSize(1)
        }
        // The request carries the adapter and its pageHelper, so paging state travels with it. If
        // mPresenter is null, nothing is sent and no result callback follows.
        val request = HttpRequest(adapter, adapter.pageHelper)
        request.put("keyword", keyword)
        mPresenter?.getSearchGoodsListData(searchType, request)
    }

    override fun onResume() {
        super.onResume()
        // Runs only after the first load, so resuming before any data was loaded does not start a
        // refresh.
        if (mHasLoadData) {
            val searchKeyword = (attachAty as? SearchActivity)?.keyword
            if (!searchKeyword.isNullOrBlank() && searchKeyword != keyword) {
                // Takes the keyword from the host SearchActivity only when it is not blank and
                // differs, then autoRefresh runs the refresh listener, which reloads.
                keyword = searchKeyword!!
                srl.autoRefresh()
            }
        }
    }

    public fun updateKeyword(keyword: String) {
        if (keyword != this.keyword) {
            this.keyword = keyword
            // Sets the scroll sum back to 0 and scrolls to the top so the prompt's fade starts
            // again for the new keyword.
            totalScrollY = 0f
            recyclerView.scrollToPosition(0)
            srl.autoRefresh()
        }
    }

    override fun onGetSearchGoodsListData(result: BaseResult<List<GoodsItem>>) {
        // If no loading service is set, nothing in the list or refresh state changes; only the
        // Complex check at the end still runs.
        val service = loadingService
        if (service != null) {
            // Records whether the list was empty before this result; each error branch uses this
            // to choose a full-page error view or just a toast.
            val empty = adapter.data.isEmpty()
            // Marks the refresh finished as successful or failed, then turns refresh and load-more
            // back on, since one of them was switched off when the request began.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    service.showSuccess()
                    val data = result.data
                    val pageHelper = adapter.pageHelper
                    if (adapter is LoadMoreModule && pageHelper != null) {
                        // A result for the start page replaces the list and scrolls to the top;
                        // any later page is appended. A null page is appended as an empty list.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            adapter.setList(data)
                            adapter.recyclerView?.scrollToPosition(0)
                        } else {
                            adapter.addData(data ?: emptyList())
                        }
                        // A short page means there is nothing more to load; for example, with
                        // pageSize 20, a page of 12 items ends load-more and a page of 20 keeps it
                        // open.
                        if (data.isNullOrEmpty()) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else if (data.size < pageHelper.pageSize) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        adapter.setList(data)
                        adapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checks the list after the update, so an empty first page shows the empty
                    // view, while an empty later page keeps the items already shown.
                    if (adapter.data.isEmpty()) {
                        service.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // Shows the failure page with the server message only when the list had no
                    // items; otherwise the user keeps the current items and sees a toast.
                    if (empty) {
                        service.setFailureViewData(result.msg)
                        service.showCallback(FailureCallback::class.java)
                    } else {
                        service.toast(result.msg)
                    }
                    // Ends the pending load-more and turns it off, so the list does not load the
                    // next page again by itself after an error.
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (empty) {
                        service.setNetworkErrorViewData(result.msg)
                        service.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        service.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (empty) {
                        service.setServeErrorViewData(result.msg)
                        service.showCallback(ServerErrorCallback::class.java)
                    } else {
                        service.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (empty) {
                        service.setLocalErrorViewData(result.msg)
                        service.showCallback(LocalErrorCallback::class.java)
                    } else {
                        service.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
                // Shows nothing for this code; refresh is already finished above, and only a
                // pending load-more is ended here.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
                else -> {
                    if (empty) {
                        service.setFailureViewData(result.msg)
                        service.showCallback(FailureCallback::class.java)
                    } else {
                        service.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule) {
                        adapter.loadMoreModule.loadMoreComplete()
                        adapter.loadMoreModule.isEnableLoadMore = false
                    }
                }
            }
        }
        // Complex search shows a single page, so load-more is turned off after every result. This
        // runs even when the loading service is null, and it does not first check that the adapter
        // is a LoadMoreModule.
        if (searchType == SearchRecordActivity.Companion.SearchType.Complex) {
            adapter.loadMoreModule.isEnableLoadMore = false
        }
    }
}
