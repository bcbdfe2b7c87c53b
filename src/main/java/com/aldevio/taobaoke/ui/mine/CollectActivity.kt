/*
 * Shows the user's collected goods in a paged, pull-to-refresh list, lets the user tick items and
 * remove them with one request, and opens a detail screen when an item is tapped. initView wires
 * the title bar, the loading layers, the list and its refresh and load-more listeners, and both
 * listeners end in initData, which asks the presenter for the page tracked by the adapter's page
 * helper. The presenter answers through onGetCollectGoodsListData, which fills or extends the
 * adapter and picks a loading layer, and through onUnCollectGoods, which drops the removed rows
 * locally. The ticked ids in deleteGoodsIdSet are shared by the checkbox handler, the title bar's
 * text action and both callbacks, while SavedData.needRefreshCollection is read in onResume and
 * cleared before each request.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsCollectionAdapter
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
import com.aldevio.taobaoke.presenter.mine.CollectPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsDetailActivity
import com.aldevio.taobaoke.ui.index.jd.JDGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.pdd.PddGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.vip.VipGoodsDetailActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The layout must hold views with the ids recyclerView, srl, leftImage, rightImage and rightText;
 * most of them are looked up and used without a null check.
 */
@ContentView(R.layout.activity_common_recyclerview)
class CollectActivity : MvpActivity<MineContract.ICollectPresenter>(), MineContract.ICollectView,
    OnItemChildClickListener {

    private var titleBar: TitleBar? = null
    /**
     * Created on first use, so initView, the requests and both callbacks all work on the same
     * adapter instance and its page helper.
     */
    private val adapter: GoodsCollectionAdapter by lazy {
        GoodsCollectionAdapter()
    }

    /**
     * Ids of goods ticked for removal. A LinkedHashSet drops duplicate ticks and keeps tick order,
     * so the joined id string follows the order the user chose. It is cleared on every successful
     * start page list result.
     */
    private var deleteGoodsIdSet: MutableSet<String> = LinkedHashSet()

    override fun createPresenter(): MineContract.ICollectPresenter = CollectPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        // The right side of the title bar toggles between the delete image and a text label: the
        // image enters choice mode and the text leaves it.
        titleBar = TitleBar.getTitleBar(this, "我的收藏")
            .setRightImage(R.mipmap.ic_collect_delete)
            .setStatusColor(0)

        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
        findViewById<ImageView>(R.id.rightImage).apply {
            // The cast assumes the parent gives MarginLayoutParams; assigning the params back
            // makes the view pick up the new end margin.
            val layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.marginEnd = DimenUtils.dip2px(this@CollectActivity, 4f)
            this.layoutParams = layoutParams
            singleClick {
                // Shows the tick box on each row so items can be chosen for removal.
                adapter.showDeleteChoiceButton = true
                titleBar?.setRightText("完成")
            }
        }
        findViewById<TextView>(R.id.rightText).singleClick {
            titleBar?.setRightImage(R.mipmap.ic_collect_delete)
            // With nothing ticked, leaving choice mode only hides the tick boxes; otherwise they
            // stay visible until onUnCollectGoods succeeds and hides them.
            if (deleteGoodsIdSet.isEmpty()) {
                adapter.showDeleteChoiceButton = false
            } else {
                // Joins the ids with commas: ticks "a" then "b" build "a,b," and deleteCharAt
                // drops the trailing comma to give "a,b". The set is non-empty in this branch, so
                // lastIndex is never -1.
                val sb = StringBuilder()
                deleteGoodsIdSet.forEach {
                    sb.append("$it,")
                }
                sb.deleteCharAt(sb.lastIndex)
                mPresenter?.unCollectGoods(sb.toString())
            }
        }

        // register can return null, so the layer setup and every later use of loadingService go
        // through null-safe calls.
        val loadingService =
            Loading.default.register(findViewById<RecyclerView>(R.id.recyclerView))
        loadingService?.apply {
            this.setEmptyViewData(
                R.mipmap.ic_collect_non_data,
                "暂时没有收藏哦～"
            )//无数据空层数据设置
            // These layers get an empty message here; onGetCollectGoodsListData sets the result
            // message before it shows any of them.
            this.setFailureViewData(R.mipmap.ic_collect_non_data, "")//加载失败层数据设置
            this.setLocalErrorViewData(R.mipmap.ic_collect_non_data, "")//本地错误层数据设置
            this.setServeErrorViewData(R.mipmap.ic_collect_non_data, "")//服务器错误层数据设置
            this.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")//无网络层数据设置
        }
        this.loadingService = loadingService//设置加载管理

        findViewById<RecyclerView>(R.id.recyclerView).setItemViewCacheSize(10)
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Rows get 13dp between them, 13dp above the first and 10dp below the last, each converted
        // from dp to pixels.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 10f))
                .build()
        )

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        adapter.setOnItemChildClickListener(this)

        //下拉刷新与加载更多
        val requestAdapter: BaseQuickAdapter<*, *> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper: PageHelper<GoodsItem>? = adapter.pageHelper
        // Pull-to-refresh turns load-more off so both requests cannot run at once, calls refresh
        // on the page helper and requests again; onGetCollectGoodsListData turns load-more back
        // on.
        srl.setOnRefreshListener {
            if (requestAdapter is LoadMoreModule) {
                requestAdapter.loadMoreModule?.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (requestAdapter is LoadMoreModule) {
            requestAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Load-more turns pull-to-refresh off while the next page loads; it is turned
                    // back on when the result arrives.
                    srl.setEnableRefresh(false)
                    initData()
                }
            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // Clearing the flag before requesting keeps onResume from starting a second refresh for a
        // change this request already covers.
        SavedData.instance.needRefreshCollection = false//设置返回时刷洗，对应的页面不刷新
        mPresenter?.getCollectGoodsListData(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onResume() {
        super.onResume()
        //判断是否需要刷新
        if (SavedData.instance.needRefreshCollection) {
            SavedData.instance.needRefreshCollection = false//设置返回时刷洗，对应的页面不刷新
            // autoRefresh fires the refresh listener set in initView, which calls initData.
            findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter's data holds GoodsItem rows, so the position maps straight to the tapped
        // item.
        val goodsItem = adapter.data[position] as GoodsItem
        when (view.id) {
            R.id.clickView -> {
                // goodsSource picks the detail screen: "0" and "1" the general one, "2" JD, "3"
                // Pdd, and both "4" and "6" the Vip screen; any other value opens nothing.
                val clazz = when (goodsItem.goodsSource) {
                    "0", "1" -> GoodsDetailActivity::class.java
                    "2" -> JDGoodsDetailActivity::class.java
                    "3" -> PddGoodsDetailActivity::class.java
                    "4" -> VipGoodsDetailActivity::class.java
                    "6" -> VipGoodsDetailActivity::class.java
                    else -> null
                }
                if (clazz == null) return
                val intent = Intent(this, clazz)
                intent.putExtra("goodsId", goodsItem.goodsId)
                startActivityWithAnimation(intent)
            }
            R.id.deleteCheckBox -> {
                if (view is CheckBox) {
                    // The tick is kept on the item as well as in the set, and unticking removes
                    // the id so it is not sent.
                    goodsItem.checked = view.isChecked
                    if (view.isChecked) {
                        deleteGoodsIdSet.add(goodsItem.goodsId)
                    } else {
                        if (deleteGoodsIdSet.contains(goodsItem.goodsId)) {
                            deleteGoodsIdSet.remove(goodsItem.goodsId)
                        }
                    }
                }
            }
        }
    }

    override fun onGetCollectGoodsListData(result: BaseResult<List<GoodsItem>>) {
        val resultPageHelper: PageHelper<GoodsItem>? = adapter.pageHelper
        // Ticks are only reset for a successful start page result: with startPage 1, currentPage 1
        // clears the set, while currentPage 3 from load-more keeps the user's ticks.
        if (result.isSuccess && (resultPageHelper == null || resultPageHelper.currentPage == resultPageHelper.startPage)) {
            titleBar?.setRightImage(R.mipmap.ic_collect_delete)
            // A successful start page result resets the ticked ids and the title image.
            deleteGoodsIdSet.clear()
        }

        val loadingService = this.loadingService
        if (loadingService != null) {
            val swipeRefreshLayout: SmartRefreshLayout? = findViewById(R.id.srl)
            val quickAdapter: BaseQuickAdapter<GoodsItem, RecyclerViewHolder> = adapter
            val loadMoreModule: BaseLoadMoreModule? =
                if (quickAdapter is LoadMoreModule) quickAdapter.loadMoreModule else null
            // Measured before the new data is applied, so the error branches know whether the list
            // still shows rows.
            var adapterIsEmpty = adapter.data.isEmpty()
            //完成下拉刷新
            if (swipeRefreshLayout != null) {
                // The refresh header is told whether the request succeeded, then refresh and
                // load-more are both enabled again whatever the result.
                swipeRefreshLayout.finishRefresh(result.isSuccess)//结束下拉刷新
                swipeRefreshLayout.setEnableRefresh(true)//允许下拉刷新
            }
            if (loadMoreModule != null) {
                //允许加载更多
                loadMoreModule.isEnableLoadMore = true
            }
            if (result.code == BaseResult.SUCCESS_CODE) {
                loadingService.showSuccess()//隐藏加载层
                val data = result.data
                val pageHelper: PageHelper<GoodsItem>? = adapter.pageHelper
                if (quickAdapter is LoadMoreModule && pageHelper != null) {
                    // The start page replaces the list and scrolls to the top; later pages append,
                    // with null data treated as an empty list.
                    if (pageHelper.currentPage == pageHelper.startPage) {//刷新页面时需要回滚到顶部
                        quickAdapter.setList(data)
                        quickAdapter.recyclerView?.scrollToPosition(0)
                    } else {
                        quickAdapter.addData(data ?: emptyList())
                    }

                    //判断是否自动加载更多
                    if (data.isNullOrEmpty()) {
                        loadMoreModule?.loadMoreEnd()
                    } else {
                        if (data.size < pageHelper.pageSize) {
                            loadMoreModule?.loadMoreEnd()
                        } else {
                            loadMoreModule?.loadMoreComplete()
                        }
                    }
                } else {
                    quickAdapter.setList(data)
                    quickAdapter.recyclerView?.scrollToPosition(0)//数据刷新复位到最顶部
                }

                //再次判断是否无数据
                adapterIsEmpty = adapter.data.isEmpty()

                if (adapterIsEmpty) {
                    loadingService.showCallback(EmptyCallback::class.java)//无数据回调
                }
            } else if (result.code == BaseResult.FAILURE_CODE) {
                // Each error branch shows a full layer with the server message only when the list
                // is empty, and otherwise a toast that leaves the rows visible; it then ends the
                // pending load-more and disables it until the next result.
                if (adapterIsEmpty) {
                    loadingService.setFailureViewData(result.msg)//加载失败回调
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }

                if (loadMoreModule != null) {
                    loadMoreModule.loadMoreComplete()
                    loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.NETWORK_ERROR_CODE) {
                if (adapterIsEmpty) {
                    loadingService.setNetworkErrorViewData(result.msg)//加载网络错误回调
                    loadingService.showCallback(NetworkErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }

                if (loadMoreModule != null) {
                    loadMoreModule.loadMoreComplete()
                    loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.SERVER_ERROR_CODE) {
                if (adapterIsEmpty) {
                    loadingService.setServeErrorViewData(result.msg)//加载服务器错误回调
                    loadingService.showCallback(ServerErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }

                if (loadMoreModule != null) {
                    loadMoreModule.loadMoreComplete()
                    loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.LOCAL_ERROR_CODE) {//加载本地错误回调
                if (adapterIsEmpty) {
                    loadingService.setLocalErrorViewData(result.msg)
                    loadingService.showCallback(LocalErrorCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }

                if (loadMoreModule != null) {
                    loadMoreModule.loadMoreComplete()
                    loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code != BaseResult.NEED_LOGIN_CODE) {
                if (adapterIsEmpty) {
                    loadingService.setFailureViewData(result.msg)
                    loadingService.showCallback(FailureCallback::class.java)
                } else {
                    loadingService.toast(result.msg)
                }

                if (loadMoreModule != null) {
                    loadMoreModule.loadMoreComplete()
                    loadMoreModule.isEnableLoadMore = false
                }
            } else if (loadMoreModule != null) {
                // Login required: only a pending load-more is ended.
                loadMoreModule.loadMoreComplete()
                loadMoreModule.isEnableLoadMore = false
            }
        }
    }

    override fun onUnCollectGoods(result: BaseResult<String>) {
        // The server message is toasted whether or not the removal succeeded.
        toast(result.msg)
        if (result.isSuccess) {
            // Removes every row whose id was ticked and takes each matched id out of the set, so
            // the set ends up holding only ticked ids not found in the list.
            val iterator = adapter.data.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (deleteGoodsIdSet.contains(item.goodsId)) {
                    iterator.remove()
                    deleteGoodsIdSet.remove(item.goodsId)
                }
            }
            // Leaves choice mode, and the empty layer appears if every collected item was removed.
            adapter.showDeleteChoiceButton = false
            if (adapter.data.isEmpty()) {
                loadingService?.showCallback(EmptyCallback::class.java)
            }
        }
    }
}
