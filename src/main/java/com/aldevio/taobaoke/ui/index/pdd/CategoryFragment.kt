/*
 * Shows a paged list of goods for one keyword in a pull-to-refresh list, and opens a detail screen
 * when an item is tapped. initView sets up the loading-state pages, the item spacing, a hidden
 * banner header and the refresh and load-more listeners. Both listeners call initData, which
 * builds an HttpRequest around the adapter and its pageHelper and hands it to the presenter. The
 * presenter's answer arrives in onGetCategoryGoodsListData, which either fills the list or shows
 * an error page or toast. Refresh and load-more exclude each other: starting one disables the
 * other, and every response turns refresh back on.
 */
package com.aldevio.taobaoke.ui.index.pdd

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.CategoryGoodsAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.PddIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.pdd.PddCategoryPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@ContentView(R.layout.include_common_recyclerview)
class CategoryFragment : MvpFragment<PddIndexContract.IPddCategoryPresenter>(),
    PddIndexContract.IPddCategoryView, OnItemClickListener {

    /**
     * Read once, on first use, from the "keyword" argument; when the fragment has no arguments or
     * no such key, the fixed default string is searched instead.
     */
    private val keyword by lazy { arguments?.getString("keyword") ?: "男装" }
    /**
     * One adapter instance is shared by the listeners, the request builder and the response
     * handler, so its data and pageHelper carry the paging state between calls.
     */
    private val adapter by lazy { CategoryGoodsAdapter() }

    override fun createPresenter(): PddIndexContract.IPddCategoryPresenter {
        return PddCategoryPresenter(this)
    }

    override fun initView() {

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Registers the pages shown in place of the list for the empty, failure, local-error,
        // server-error and network-error states; the error texts start blank because the response
        // handler fills them from the server message.
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂时没有商品哦`")
            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        val recyclerView2 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Adds 13 dp above the first row, 13 dp between rows and 6 dp under the last row,
        // converted to pixels for the attached activity.
        recyclerView2.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 13f))
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 6f))
                .build()
        )

        //初始化头部广告banner
        val header = layoutInflater.inflate(
            R.layout.item_list_platform_banner_image,
            requireView().findViewById<SmartRefreshLayout>(R.id.srl),
            false
        )
        // The banner starts hidden so an empty or failed first load shows no lone banner; the
        // response handler reveals it once the list holds data.
        header.findViewById<ImageView>(com.al.open.R.id.image)?.setImageResource(R.mipmap.ic_pdd_index_fragment_banner)
        header.visibility = View.GONE
        // Added before the adapter is attached, so the header is in place from the first layout.
        adapter.addHeaderView(header)
        adapter.setOnItemClickListener(this)

        //设置刷新和加载更多监听
        adapter.let { adapter ->
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            val pageHelper = adapter.pageHelper

            // 刷新监听
            refreshLayout?.setOnRefreshListener {
                // Load-more is switched off while a refresh runs so both cannot request at once;
                // the response handler turns it back on.
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule?.isEnableLoadMore = false
                }
                // Resets the page helper before initData so the request asks for the start page
                // again, which makes the response replace the list rather than append.
                pageHelper?.refresh()
                initData()
            }

            // 加载更多监听
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule.setOnLoadMoreListener {
                    // Refresh is disabled for the same reason during a load-more and is turned
                    // back on in the response handler.
                    refreshLayout?.setEnableRefresh(false)
                    initData()
                }
            }
        }

        val recyclerView3 = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is attached last, after its header, click listener and load-more listener
        // are set.
        recyclerView3.adapter = adapter
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes adapter.data, whose items are expected to be BaseGoodsItem; the
        // goods id alone is passed to PddGoodsDetailActivity.
        val item = adapter.data[position] as BaseGoodsItem
        startActivityWithAnimation(Intent(attachAty, PddGoodsDetailActivity::class.java).apply {
            putExtra("goodsId", item.goodsId)
        })
    }

    override fun initData() {
        // The request gets the adapter and its pageHelper along with the keyword and a sort value
        // of 0; the presenter reports back through onGetCategoryGoodsListData.
        val params: HttpRequest = HttpRequest(adapter, adapter.pageHelper).apply {
            put("keyword", keyword)
            put("sort", 0)
        }

        mPresenter?.getCategoryGoodsListData(params)
    }

    override fun onGetCategoryGoodsListData(result: BaseResult<List<BaseGoodsItem>>) {
        loadingService?.run {
            val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.srl)
            val adapter = this@CategoryFragment.adapter
            // Taken before the list changes, so the error branches can tell a first load (show a
            // full-page error) from a later page (keep the list and toast the message).
            val isEmpty = adapter?.data.isNullOrEmpty()

            //停止刷新
            refreshLayout?.finishRefresh(result.isSuccess)
            // Runs for every result code, so after a failed load-more the user can still pull to
            // refresh.
            refreshLayout?.setEnableRefresh(true)

            //重新启用加载更多
            if (adapter != null && adapter is LoadMoreModule) {
                // Load-more is re-enabled here, but every non-success branch below turns it off
                // again, leaving a pull-to-refresh as the only way to retry.
                adapter.loadMoreModule?.isEnableLoadMore = true
            }

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()

                    adapter?.run {
                        val newData = result.data
                        val pageHelper = this.pageHelper
                        if (adapter is LoadMoreModule && pageHelper != null) {

                            //刷新数据
                            if (pageHelper.currentPage == pageHelper.startPage) {
                                // When the helper is on its start page the response replaces the
                                // list and scrolls to the top; any later page is appended, with a
                                // null page appended as an empty list.
                                adapter.setList(newData)
                                adapter.recyclerView?.scrollToPosition(0)
                            } else
                                adapter.addData(newData ?: emptyList())

                            //设置末端状态
                            when {
                                // No data or a short page means the last page was reached: with a
                                // page size of 20, a reply of 12 items ends paging, while 20 items
                                // leaves load-more ready for another page.
                                newData.isNullOrEmpty() -> adapter.loadMoreModule.loadMoreEnd()
                                newData.size < pageHelper.pageSize -> adapter.loadMoreModule.loadMoreEnd()
                                else -> adapter.loadMoreModule.loadMoreComplete()
                            }
                        } else {
                            // Without paging support the whole list is replaced on every response.
                            adapter.setList(newData)
                            adapter.recyclerView?.scrollToPosition(0)
                        }

                        //显示banner
                        if (adapter.data.isNullOrEmpty().not())
                            // The banner header added in initView is the first child of the header
                            // layout and becomes visible only once the list holds items.
                            adapter.headerLayout?.getChildAt(0)?.visibility = View.VISIBLE
                    }

                    //显示空状态
                    if (adapter?.data.isNullOrEmpty())
                        // Checked after the update, so an empty first page shows the empty page,
                        // while an empty later page keeps the items already loaded.
                        showCallback(EmptyCallback::class.java)
                }

                BaseResult.FAILURE_CODE -> {
                    // The message goes on the failure page only when nothing was on screen before;
                    // otherwise it is shown as a toast over the existing list.
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else toast(result.msg)

                    //停止加载
                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        // The pending load-more spinner is stopped and load-more stays off until
                        // the next refresh response turns it back on; the error branches below
                        // follow the same steps.
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else toast(result.msg)

                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else toast(result.msg)

                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else toast(result.msg)

                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // This code changes no page or toast; it only ends a pending load-more. Refresh was
                // already turned back on above.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                else -> {
                    // Unknown result codes are treated like FAILURE_CODE, with the same failure
                    // page or toast and the same stop to load-more.
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else toast(result.msg)

                    if (adapter != null && adapter is LoadMoreModule) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }
}
