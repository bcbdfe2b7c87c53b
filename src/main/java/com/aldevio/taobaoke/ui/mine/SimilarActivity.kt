/*
 * Shows a paged list of goods similar to the one described by the launching Intent, and picks the
 * request parameter and presenter call from the "goodsSource" extra. initView wires up the
 * loading-state views, row spacing, pull-to-refresh, load-more and item taps. Both refresh and
 * load-more call initData, which binds an HttpRequest to the adapter and its pageHelper and passes
 * it to the presenter. The presenter answers through onGetSimilarGoodsListData, which turns
 * refresh and load-more back on and then fills or appends the page, or shows an empty or error
 * state. Refresh turns load-more off, and load-more turns refresh off, until that callback runs.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.SearchGoodsAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsItem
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
import com.aldevio.taobaoke.presenter.mine.SimilarPresenter
import com.aldevio.taobaoke.ui.index.GoodsDetailActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * <pre>
 *     desc   : 相似宝贝
 * </pre>
 */
@ContentView(R.layout.activity_common_recyclerview)
class SimilarActivity : MvpActivity<MineContract.ISimilarPresenter>(),
    MineContract.ISimilarView {

    /**
     * Sent as the "keyword" parameter for sources "2", "3", "4" and "6". It falls back to an empty
     * string when the extra is missing.
     */
    private val goodsTitle: String by lazy {
        intent.getStringExtra("goodsTitle") ?: ""
    }

    /**
     * Chooses both the request parameter and the presenter method in initData. Any value other
     * than "0" to "4" or "6" makes initData return without sending a request.
     */
    private val goodsSource: String by lazy {
        intent.getStringExtra("goodsSource") ?: ""
    }

    /**
     * Used only for sources "0" and "1", as the "cat" parameter. It defaults to "0" when the extra
     * is absent.
     */
    private val categoryId: String by lazy {
        intent.getStringExtra("categoryId") ?: "0"
    }

    override fun createPresenter(): MineContract.ISimilarPresenter {
        return SimilarPresenter(this)
    }

    /**
     * One lazy instance is shared by the RecyclerView, by every HttpRequest (through its
     * pageHelper) and by the result callback.
     */
    private val adapter by lazy { SearchGoodsAdapter() }

    override fun initView() {
        config { it.darkFont = true } //暗黑色字体

        TitleBar.getTitleBar(this, "更多相似宝贝").setStatusColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)

        // 注册 loading 视图
        loadingService = Loading.default.register(recyclerView).also {
            it?.setEmptyViewData(R.mipmap.ic_collect_non_data, "暂时没有相似宝贝哦～")
            // The failure texts are left blank here because the callback fills each one from
            // result.msg just before it shows that state.
            it?.setFailureViewData(R.mipmap.ic_collect_non_data, "")
            it?.setLocalErrorViewData(R.mipmap.ic_collect_non_data, "")
            it?.setServeErrorViewData(R.mipmap.ic_collect_non_data, "")
            it?.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Puts 13dp between rows, above the first row and below the last row. dip2px converts this
        // to pixels for the device density.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 13f))
                .build()
        )

        // 下拉刷新 上拉加载更多
        srl.apply {
            // Inside adapter.run, `this` is the adapter, while setOnRefreshListener and
            // setEnableRefresh resolve to the enclosing srl receiver.
            adapter.run {
                // Load-more is turned off so that scrolling can't start a page request while the
                // first page reloads. pageHelper.refresh() runs before initData, so the request
                // carries the helper's reset paging state. The callback later compares that state
                // with startPage to decide whether to replace or append.
                setOnRefreshListener {
                    if (this is LoadMoreModule) {
                        loadMoreModule?.isEnableLoadMore = false
                    }
                    pageHelper?.refresh()
                    initData()
                }
                if (this is LoadMoreModule) {
                    // Pull-to-refresh is turned off while a further page loads.
                    // setEnableRefresh(true) in the callback turns it back on.
                    loadMoreModule.setOnLoadMoreListener {
                        setEnableRefresh(false)//加载的时候禁止刷新
                        initData()
                    }
                }
                setOnItemClickListener { adapter, view, position ->
                    onItemClick(adapter, view, position)
                }

                recyclerView.adapter = adapter
            }
        }
    }

    /**
     * Casts the tapped item to BaseGoodsItem and opens GoodsDetailActivity with its goodsId. The
     * cast throws if the adapter holds any other item type.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (adapter.data[position] as BaseGoodsItem).let {
            startActivityWithAnimation(
                Intent(this, GoodsDetailActivity::class.java).putExtra("goodsId", it.goodsId)
            )
        }
    }

    /**
     * The first `when` builds the request and the second chooses the endpoint. For example,
     * goodsSource "3" sends keyword=goodsTitle to getPddSimilarGoodsListData, while "1" sends
     * cat=categoryId to getSimilarGoodsListData.
     */
    override fun initData() {
        super.initData()
        val httpRequest = when (goodsSource) {
            "0", "1" -> HttpRequest(adapter, adapter.pageHelper).apply {
                this["cat"] = categoryId
            }
            "2" -> HttpRequest(adapter, adapter.pageHelper).apply {
                this["keyword"] = goodsTitle
            }
            "3" -> HttpRequest(adapter, adapter.pageHelper).apply {
                this["keyword"] = goodsTitle
            }
            "4", "6" -> HttpRequest(adapter, adapter.pageHelper).apply {
                this["keyword"] = goodsTitle
            }
            else -> return
        }
        // The `else -> return` above means only the listed values reach this point, so this `when`
        // needs no else branch.
        when (goodsSource) {
            "0", "1" -> mPresenter?.getSimilarGoodsListData(httpRequest)
            "2" -> mPresenter?.getJdSimilarGoodsListData(httpRequest)
            "3" -> mPresenter?.getPddSimilarGoodsListData(httpRequest)
            "4", "6" -> mPresenter?.getVipSimilarGoodsListData(httpRequest)
        }
    }

    /**
     * Runs for every response, whether it came from a refresh or from load-more. Nothing happens
     * if loadingService is null.
     */
    override fun onGetSimilarGoodsListData(result: BaseResult<List<GoodsItem>>) {
        loadingService?.let {
            val srl: SmartRefreshLayout? = findViewById(R.id.srl)
            // Captured before setList or addData changes the data. Errors therefore show a
            // full-screen state only when nothing had been loaded yet; otherwise a toast keeps the
            // current items visible.
            val isEmpty = adapter.data.isEmpty()
            // Stops the refresh spinner and undoes the setEnableRefresh(false) from the load-more
            // listener. The line below undoes the load-more switch-off from the refresh listener.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            adapter.run {
                if (this is LoadMoreModule) {
                    loadMoreModule?.isEnableLoadMore = true
                }
                when (result.code) {
                    BaseResult.SUCCESS_CODE -> {
                        it.showSuccess()
                        val list = result.data
                        val pageHelper = pageHelper
                        // With paging, the start page replaces the list and scrolls to the top,
                        // and later pages are appended. For example, with pageSize 20, a page of
                        // 12 or 0 items calls loadMoreEnd, while a full page of 20 calls
                        // loadMoreComplete and allows another request.
                        if (this is LoadMoreModule && pageHelper != null) {
                            // 判断是否是第一页
                            if (pageHelper.currentPage == pageHelper.startPage) {
                                setList(list)
                                recyclerView?.scrollToPosition(0)
                            } else {
                                // A null page is appended as an empty list, so the items already
                                // shown stay in place.
                                addData(list ?: emptyList())
                            }
                            // 判断不是最后一页 就 loadMoreComplete 否则 loadMoreEnd
                            if (list.isNullOrEmpty()) {
                                loadMoreModule.loadMoreEnd()
                            } else if (list.size < pageHelper.pageSize) {
                                loadMoreModule.loadMoreEnd()
                            } else {
                                loadMoreModule.loadMoreComplete()
                            }
                        } else {
                            // Without LoadMoreModule or a pageHelper, each success replaces the
                            // whole list.
                            setList(list)
                            recyclerView?.scrollToPosition(0)
                        }
                        // Checked after the merge, so the empty state appears only when the
                        // adapter holds no items at all.
                        if (adapter.data.isEmpty()) {
                            it.showCallback(EmptyCallback::class.java)
                        }
                    }
                    // Every error branch completes the pending load-more and then keeps load-more
                    // off until a later response turns it back on at the top of this method.
                    // Pull-to-refresh stays available for a retry.
                    BaseResult.FAILURE_CODE -> {
                        if (isEmpty) {
                            it.setFailureViewData(result.msg)
                            it.showCallback(FailureCallback::class.java)
                        } else {
                            it.toast(result.msg)
                        }
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                    BaseResult.NETWORK_ERROR_CODE -> {
                        if (isEmpty) {
                            it.setNetworkErrorViewData(result.msg)
                            it.showCallback(NetworkErrorCallback::class.java)
                        } else {
                            it.toast(result.msg)
                        }
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                    BaseResult.SERVER_ERROR_CODE -> {
                        if (isEmpty) {
                            it.setServeErrorViewData(result.msg)
                            it.showCallback(ServerErrorCallback::class.java)
                        } else {
                            it.toast(result.msg)
                        }
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                    BaseResult.LOCAL_ERROR_CODE -> {
                        if (isEmpty) {
                            it.setLocalErrorViewData(result.msg)
                            it.showCallback(LocalErrorCallback::class.java)
                        } else {
                            it.toast(result.msg)
                        }
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                    // Nothing else is shown here. The refresh spinner was already reset above.
                    BaseResult.NEED_LOGIN_CODE -> {
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                    else -> {
                        // Any code not listed above is handled the same way as FAILURE_CODE.
                        if (isEmpty) {
                            it.setFailureViewData(result.msg)
                            it.showCallback(FailureCallback::class.java)
                        } else {
                            it.toast(result.msg)
                        }
                        if (this is LoadMoreModule) {
                            loadMoreModule?.loadMoreComplete()
                            loadMoreModule?.isEnableLoadMore = false
                        }
                    }
                }
            }
        }
    }

}
