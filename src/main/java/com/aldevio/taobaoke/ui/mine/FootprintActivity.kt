/*
 * Shows the user's recently viewed goods as a paged, pull-to-refresh list and lets them pick rows
 * to delete. initView wires the title bar, the loading-state views, the row clicks and the refresh
 * and load-more listeners; the refresh and load-more listeners both end in initData, which asks
 * the presenter for a page through the adapter's page helper. The presenter answers through
 * onGetFootprintListData, which fills or extends the list and picks the content, empty or error
 * view, and through onClearGoodsFootprint, which drops the deleted rows. deleteGoodsIdSet is the
 * shared selection: checkbox clicks fill it, the done text sends it, a successful first page
 * empties it, and a successful clear removes the ids of the rows it drops.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CheckBox

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FootprintAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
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
import com.aldevio.taobaoke.presenter.mine.FootprintPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsDetailActivity
import com.aldevio.taobaoke.ui.index.jd.JDGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.pdd.PddGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.vip.VipGoodsDetailActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

/**
 * 600足迹：记录最近浏览的商品
 */
@ContentView(R.layout.activity_common_recyclerview)
class FootprintActivity : MvpActivity<MineContract.IFootprintPresenter>(), MineContract.IFootprintView {

    // Kept so the right side can switch between the delete icon and the done text; it is only set
    // in initView, so every later use goes through ?.
    private var titleBar: TitleBar? = null

    // One adapter instance serves as the list data, the page helper source and the load-more
    // module, so all of them share the same paging state.
    private val adapter by lazy { FootprintAdapter() }

    //删除的商品id
    private var deleteGoodsIdSet: MutableSet<String> = mutableSetOf()

    // The presenter gets this activity as its view and reports back through onGetFootprintListData
    // and onClearGoodsFootprint.
    override fun createPresenter(): MineContract.IFootprintPresenter = FootprintPresenter(this)

    override fun initView() {
        config { it.darkFont = true }

        // The right side starts as the delete icon; the title bar supplies the leftImage,
        // rightImage and rightText views used below.
        titleBar = TitleBar.getTitleBar(this, "600足迹")
                .setRightImage(R.mipmap.ic_collect_delete)
                .setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }

        // The cast throws if the icon's layout params are not MarginLayoutParams; 4dp is turned
        // into pixels for the current screen density.
        rightImage.layoutParams = (rightImage.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginEnd = DimenUtils.dip2px(this@FootprintActivity, 4f)
        }

        // Enters selection mode: rows show their checkboxes and the right side becomes the done
        // text.
        rightImage.singleClick {
            adapter.showDeleteChoiceButton = true
            titleBar?.setRightText("完成")
        }

        rightText.singleClick {
            //重置
            titleBar?.setRightImage(R.mipmap.ic_collect_delete)

            // With nothing checked, selection mode ends at once and no request is sent.
            if (deleteGoodsIdSet.isEmpty()) { //不删除任何商品
                adapter.showDeleteChoiceButton = false
                return@singleClick

            }
            // Form keys are indexed in set order: mutableSetOf keeps insertion order, so checking
            // "a" then "b" sends id[0]=a and id[1]=b.
            val map = HttpRequest()
            var i = 0
            deleteGoodsIdSet.forEach {
                map["id[$i]"] = it
                i++
            }
            // Selection mode stays on here; only a successful onClearGoodsFootprint turns the
            // checkboxes off.
            mPresenter?.clearGoodsFootprint(map)
        }

        // register may return null, so every later loadingService call is null-safe. Only the
        // empty view gets text here; error views start blank and take result.msg when they are
        // shown.
        loadingService = Loading.default.register(recyclerView)?.apply {
            this.setEmptyViewData(R.mipmap.ic_footprint_non_data, "暂时没有足迹信息～")
            this.setFailureViewData(R.mipmap.ic_footprint_non_data, "")
            this.setLocalErrorViewData(R.mipmap.ic_footprint_non_data, "")
            this.setServeErrorViewData(R.mipmap.ic_footprint_non_data, "")
            this.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        recyclerView.setItemViewCacheSize(10)
        recyclerView.setHasFixedSize(true)

        // 13dp between rows, 13dp above the first row and 10dp below the last, each turned into
        // pixels.
        recyclerView.addItemDecoration(ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this@FootprintActivity, 13f)) //间隔
                .setFirstRowMarginTop(DimenUtils.dip2px(this@FootprintActivity, 13f)) //首部间隔
                .setLastRowMarginBottom(DimenUtils.dip2px(this@FootprintActivity, 10f)) //尾部间隔
                .build())

        recyclerView.setHasFixedSize(true)
        // position indexes adapter.data, so the cast holds only while every row is a GoodsItem.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val goodsItem = adapter.data[position] as GoodsItem
            when (view.id) {
                R.id.clickView -> {
                    // Source codes "0" and "1" share the generic detail screen, and "4" and "6"
                    // share the Vip one; any other code, such as "5", gives null and the tap does
                    // nothing.
                    val cls: Class<*>? = when (goodsItem.goodsSource) {
                        "0" -> GoodsDetailActivity::class.java
                        "1" -> GoodsDetailActivity::class.java
                        "2" -> JDGoodsDetailActivity::class.java //京东
                        "3" -> PddGoodsDetailActivity::class.java //拼多多
                        "4" -> VipGoodsDetailActivity::class.java //唯品会
                        "6" -> VipGoodsDetailActivity::class.java
                        else -> null
                    }
                    if (cls == null) {
                        return@setOnItemChildClickListener
                    }
                    // The detail screen receives only goodsId.
                    Intent(this@FootprintActivity, cls).apply {
                        putExtra("goodsId", goodsItem.goodsId)
                        startActivityWithAnimation(this)
                    }
                }
                R.id.findSimilar -> {
                    // The similar-goods screen is keyed by category, source and title rather than
                    // by goodsId.
                    Intent(this@FootprintActivity, SimilarActivity::class.java).apply {
                        putExtra("categoryId", goodsItem.cat) //商品分类id
                        putExtra("goodsSource", goodsItem.goodsSource) //商品来源
                        putExtra("goodsTitle", goodsItem.title) //商品名称
                        startActivityWithAnimation(this)
                    }
                }
                R.id.cbx -> {
                    // Guards the smart cast; a click from any other view type is ignored.
                    if (view !is CheckBox) {
                        return@setOnItemChildClickListener
                    }
                    // The row's checked flag follows the box, so the flag and deleteGoodsIdSet
                    // agree for this row.
                    goodsItem.checked = view.isChecked
                    if (view.isChecked) { //加入到移除集合
                        deleteGoodsIdSet.add(goodsItem.id)
                    } else { //不会加入到移除集合
                        if (deleteGoodsIdSet.contains(goodsItem.id)) {
                            deleteGoodsIdSet.remove(goodsItem.id)
                        }
                    }
                }
            }
        }

        // Lets the LoadMoreModule checks below smart-cast the adapter before loadMoreModule is
        // used.
        val baseQuickAdapter: BaseQuickAdapter<*, *> = adapter
        val pageHelper = adapter.pageHelper
        // Pull-to-refresh turns load-more off and resets the page helper to the start page before
        // requesting, so a load-more cannot run during a refresh.
        srl.setOnRefreshListener {
            if (baseQuickAdapter is LoadMoreModule) {
                baseQuickAdapter.loadMoreModule.isEnableLoadMore = false
            }

            pageHelper?.refresh()
            initData()
        }
        if (baseQuickAdapter is LoadMoreModule) {
            // While a further page loads, pull-to-refresh is off; onGetFootprintListData turns
            // both back on whatever the result.
            baseQuickAdapter.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }

        // The adapter is attached only after all its listeners are set.
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The shared needRefreshFootprint flag is cleared on every request, first page or not.
        SavedData.getInstance().needRefreshFootprint = false
        mPresenter?.getFootprintListData(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onGetFootprintListData(result: BaseResult<List<GoodsItem>>) {
        // A successful first-page result drops all pending delete selections, so a refresh starts
        // with an empty selection. Later pages keep the current selection.
        val listPageHelper = adapter.pageHelper
        // A null page helper counts as the first page, so a non-paging adapter also clears the
        // selection on every success.
        if (result.isSuccess && (listPageHelper == null || listPageHelper.currentPage == listPageHelper.startPage)) {
            titleBar?.setRightImage(R.mipmap.ic_collect_delete)
            deleteGoodsIdSet.clear()
        }

        loadingService?.apply {
            val refreshLayout: SmartRefreshLayout? = srl
            val baseQuickAdapter: BaseQuickAdapter<GoodsItem, RecyclerViewHolder>? = adapter
            // Read before the data changes; the error branches use it to choose between a full
            // error view and a toast, so a failed load-more with 20 rows already shown only toasts
            // and keeps them.
            val isEmpty = adapter.data.isEmpty()
            // Refresh and load-more are re-enabled for every result code before branching,
            // including the login code.
            refreshLayout?.finishRefresh(result.isSuccess)
            refreshLayout?.setEnableRefresh(true)
            if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = true
            }

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // The content view is shown first; the empty check at the end can still
                    // replace it.
                    showSuccess()

                    val goodsItemList = result.data
                    val pageHelper = adapter.pageHelper

                    // Paged path: the start page replaces the list and scrolls to the top, later
                    // pages append, and a null page list appends nothing.
                    if (adapter is LoadMoreModule && pageHelper != null) {
                        if (pageHelper.currentPage == pageHelper.startPage) { //第一页
                            adapter.setList(goodsItemList)
                            adapter.recyclerView?.scrollToPosition(0)
                        } else {
                            adapter.addData(goodsItemList ?: emptyList())
                        }

                        // End of data is judged by page size: with pageSize 20, 13 or 0 rows gives
                        // loadMoreEnd, and exactly 20 gives loadMoreComplete so one more request
                        // may follow.
                        if (goodsItemList.isNullOrEmpty()) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            if (goodsItemList.size < pageHelper.pageSize) {
                                adapter.loadMoreModule.loadMoreEnd()
                            } else {
                                adapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                    } else {
                        // Without paging every result replaces the whole list.
                        adapter.setList(goodsItemList)
                        adapter.recyclerView?.scrollToPosition(0)
                    }

                    // Covers both an empty first page and a non-paged empty list.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }

                // Load-more is completed and switched off after an error; the next result turns it
                // back on, since every result re-enables it before branching.
                BaseResult.FAILURE_CODE -> {
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }

                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling as failure, but with the network-error view and its own icon.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmpty) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }

                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling, with the server-error view.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmpty) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }

                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // Same handling, with the local-error view.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmpty) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }

                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }

                // No view change is made for this code; only a pending load-more is ended.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Any unlisted code is handled like FAILURE_CODE.
                    if (isEmpty) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }

                    if (baseQuickAdapter == null || baseQuickAdapter is LoadMoreModule) {
                        baseQuickAdapter?.loadMoreModule?.loadMoreComplete()
                        baseQuickAdapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

    override fun onClearGoodsFootprint(result: BaseResult<String>) {
        // The message is shown whether or not the clear succeeded.
        toast(result.msg)
        if (result.isSuccess) {
            // Iterator removal lets rows be dropped while walking the list. Ids of rows no longer
            // in the list stay in deleteGoodsIdSet.
            val removeIterator = adapter.data.iterator()
            while (removeIterator.hasNext()) {
                val goodsItem = removeIterator.next()
                if (deleteGoodsIdSet.contains(goodsItem.id)) {
                    removeIterator.remove()
                    deleteGoodsIdSet.remove(goodsItem.id)
                }
            }

            // On failure the checkboxes stay visible with the selection intact, so the done text
            // can resend it.
            adapter.showDeleteChoiceButton = false
            if (adapter.data.isEmpty()) {
                // Shows the empty view once every row is deleted, the same as an empty first page.
                loadingService?.showCallback(EmptyCallback::class.java)
            }
        }
    }
}
