/*
 * Shows a paged list of VIP goods under a banner header, with pull-to-refresh, load-more, a search
 * button and a tap-through to goods detail. initView wires the views, the loading-state service
 * and the listeners. initData asks the presenter for a page, passing the adapter and its page
 * helper inside an HttpRequest, and the result comes back through onGetGoodsListData. Refresh and
 * load-more each switch the other off before requesting, and the result handler switches both back
 * on. The result code decides whether to fill the list, show the empty view, show a full-screen
 * error or only toast.
 */
package com.aldevio.taobaoke.ui.index.vip

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.VipIndexGoodsAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.entity.VipGoodsListWrapperResponse
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.vip.VipPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.Serializable

@ContentView(R.layout.activity_vip_index)
class VipIndexActivity : MvpActivity<VipContract.IVipPresenter>(), VipContract.IVipView {

    /**
     * One adapter instance is shared by initView, initData and the result handler, and its
     * pageHelper carries the paging position between requests.
     */
    private val adapter by lazy { VipIndexGoodsAdapter() }

    override fun createPresenter(): VipContract.IVipPresenter = VipPresenter(this)

    override fun initView() {
        config { darkFont = true }
        TitleBar.setStatusColorS(findViewById(R.id.statusView), Color.WHITE)

        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            finishWithAnimation()
        }
        findViewById<BLTextView>(R.id.searchBtn).singleClick {
            val intent = Intent(this, SearchRecordActivity::class.java)
            // The cast selects the Serializable overload of putExtra, so the search screen
            // receives the enum value itself.
            intent.putExtra("searchType", SearchRecordActivity.Companion.SearchType.Vip as Serializable)
            startActivityWithAnimation(intent)
        }

        // register wraps the RecyclerView so state views can replace it. If it returns null,
        // loadingService stays null and onGetGoodsListData skips its whole body, so results are
        // then ignored.
        loadingService = Loading.default.register(findViewById<RecyclerView>(R.id.recyclerView))?.apply {
            setEmptyViewData(
                R.mipmap.ic_vip_goods_detail_non_data,
                "暂时没有商品信息哟~"
            )
            // Error texts start empty; the result handler fills them from result.msg just before
            // showing the matching callback.
            setFailureViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Rows are spaced 13dp apart with 13dp above the first row and 6dp below the last.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setVGap(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 6f)).build()
        )

        // The refresh layout is passed as parent only to resolve layout params; attachToRoot is
        // false so the adapter owns the header view.
        val headerView = layoutInflater.inflate(
            R.layout.item_list_platform_banner_image,
            findViewById<SmartRefreshLayout?>(R.id.srl), false
        )
        adapter.addHeaderView(headerView)

        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }

        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (adapter is LoadMoreModule) {
                    // Load-more is turned off so a footer load cannot overlap the refresh; the
                    // result handler turns it back on.
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
                // The page helper is refreshed before initData builds the request. A response
                // whose currentPage equals startPage then replaces the list instead of appending
                // to it.
                adapter.pageHelper?.refresh()
                initData()
            }
        })
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener(object :
                OnLoadMoreListener {
                override fun onLoadMore() {
                    // Pull-to-refresh stays disabled until the next result arrives, so the two
                    // requests never run together.
                    findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(false)
                    initData()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        mPresenter?.getGoodsListData(HttpRequest(adapter, adapter.pageHelper))
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items that are not GoodsItem are ignored by the safe cast, so such a click does nothing.
        val data = adapter.data[position] as? GoodsItem
        data?.let {
            val intent = Intent(this, VipGoodsDetailActivity::class.java)
            intent.putExtra("goodsId", it.goodsId)
            startActivityWithAnimation(intent)
        }
    }

    override fun onGetGoodsListData(result: BaseResult<VipGoodsListWrapperResponse>) {
        loadingService?.run {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val adapter = this@VipIndexActivity.adapter as? BaseQuickAdapter<GoodsItem, RecyclerViewHolder>
            // Emptiness is sampled before this result changes the list. Error branches use it to
            // choose between a full-screen state, when nothing was shown, and a toast that keeps
            // existing items.
            val isEmpty = this@VipIndexActivity.adapter.data.isEmpty()
            // Ends the refresh animation, marking it as failed when result.isSuccess is false.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (adapter == null || adapter is LoadMoreModule) {
                adapter?.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    // Throws if the adapter cast failed, and otherwise lets the following lines
                    // use adapter as non-null.
                    adapter!!
                    val data = result.data?.goodsInfoList
                    val pageHelper =
                        this@VipIndexActivity.adapter.pageHelper as? PageHelper<GoodsItem>
                    // Without load-more support or a typed page helper, every success simply
                    // replaces the list.
                    if (adapter !is LoadMoreModule || pageHelper == null) {
                        adapter.setList(data)
                        adapter.recyclerView?.scrollToPosition(0)
                    } else {
                        // Example with startPage 1 and pageSize 20: page 1 with 20 items replaces
                        // the list and leaves load-more open. Page 2 with 7 items is appended and
                        // ends load-more. An empty or null page also ends it.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            adapter.setList(data)
                            adapter.recyclerView?.scrollToPosition(0)
                        } else adapter.addData(data ?: emptyList())
                        if (data.isNullOrEmpty()) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else if (data.size < pageHelper.pageSize) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else adapter.loadMoreModule.loadMoreComplete()
                    }
                    // The success view is shown first, then swapped for the empty view if the list
                    // is still empty, for example when the first page returns no goods.
                    if (this@VipIndexActivity.adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // The same pattern repeats for each error code: show the state view only if the
                // list was empty, otherwise toast. Load-more is then completed and disabled until
                // a later result re-enables it, which only a pull-to-refresh can now trigger.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else toast(result.msg)
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else toast(result.msg)
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else toast(result.msg)
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else toast(result.msg)
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // A login-required result changes no state view and shows no toast; it only stops
                // and disables load-more.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any code not matched above is treated like a failure.
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else toast(result.msg)
                    if (adapter == null || adapter is LoadMoreModule) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

}
