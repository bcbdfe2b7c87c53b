/*
 * Shows a paged list of team members, with a header giving the total count, inside a
 * pull-to-refresh layout. initView sets up the title bar, the loading-state views, the divider,
 * the header and the refresh and load-more listeners. Both listeners call initData, which builds
 * the request and asks the FansPresenter for a page. The presenter answers through onGetFansData,
 * which replaces or appends rows and picks the loading state from the result code. Refresh and
 * load-more lock each other out: each listener turns the other off, and onGetFansData turns both
 * back on before it handles the response.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.TeamMemberAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract.IFansPresenter
import com.aldevio.taobaoke.contract.MineContract.IFansView
import com.aldevio.taobaoke.entity.TeamMemberData
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.FansPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_common_recyclerview)
class TeamMemberActivity :
    MvpActivity<IFansPresenter>(), IFansView {

    /**
     * The presenter gets this activity as its view, so its results come back through
     * onGetFansData.
     */
    override fun createPresenter(): IFansPresenter {
        return FansPresenter(this)
    }

    /**
     * Created on first use and read by both initView and initData. Whether its data list is empty
     * decides between full-page state views and toasts.
     */
    private val adapter: TeamMemberAdapter by lazy { TeamMemberAdapter() }

    /**
     * Kept so onGetFansData can write the total member count into the header after each successful
     * response.
     */
    private var headerView: View? = null

    override fun initView() {

        config {
            it.darkFont = true
        }

        TitleBar.getTitleBar(this, "我的成员")
            .setStatusColor(Color.TRANSPARENT)


        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        // Registers the image and text for each loading state. The empty texts for the failure and
        // error states are filled in later from the response message, just before that state is
        // shown.
        findViewById<RecyclerView>(R.id.recyclerView) configLoading {
            setEmptyViewData(R.mipmap.ic_fans_non_data, "暂时没有团队成员哟~")
            setFailureViewData(R.mipmap.ic_fans_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_fans_non_data, "")
            setServeErrorViewData(R.mipmap.ic_fans_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Puts a 13dp gap above the first row and between rows.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setVGap(DimenUtils.dip2px(this, 13f))
                .build()
        )

        // The refresh layout is passed only as the parent for layout params; attachToRoot is false
        // because the adapter adds the header itself.
        headerView = layoutInflater.inflate(
            R.layout.item_list_fans_header,
            findViewById(R.id.srl),
            false
        )
        adapter.addHeaderView(headerView!!)

        // pull to refresh restarts paging, loading more continues from the last member
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Load-more is switched off during a refresh so a later-page request can't run alongside
        // the first-page one; onGetFansData switches it back on.
        srl.setOnRefreshListener {
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule.isEnableLoadMore = false
            }
            pageHelper?.refresh()
            initData()
        }
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Refresh is likewise blocked while a page is being appended, until the
                    // response arrives.
                    srl.setEnableRefresh(false)
                    initData()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()

        // The request map is built from the adapter and its page helper, which carry the paging
        // state.
        val map = HttpRequest(adapter, adapter.pageHelper)

        // On any page past the start page, the request also sends key k set to the userId of the
        // last loaded member, so the next page continues after it.
        if (adapter.pageHelper.startPage != adapter.pageHelper.currentPage) {
            map["k"] = adapter.data[adapter.data.lastIndex].userId
        }
        mPresenter?.getFansData(map)

    }

    override fun onGetFansData(result: BaseResult<TeamMemberData>) {
        loadingService?.apply {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // The refresh animation finishes as success or failure according to result.isSuccess.
            // Both gestures are unlocked before the code is examined, so every branch below starts
            // with them usable.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule.isEnableLoadMore = true
            }

            if (result.code == BaseResult.SUCCESS_CODE) {
                showSuccess()
                headerView?.apply {
                    findViewById<TextView>(R.id.totalFansTextView)?.text =
                        "当前成员总数：${result.data?.fansCount ?: 0}"

                }
                val list = result.data?.teamMemberList
                val pageHelper = adapter.pageHelper
                if (adapter is LoadMoreModule && pageHelper != null) {
                    // Being on the start page means this answers a refresh or the first load, so
                    // rows are replaced and the list scrolls to the top; otherwise the rows are
                    // appended.
                    if (pageHelper.currentPage == pageHelper.startPage) {
                        adapter.setList(list)
                        adapter.recyclerView?.scrollToPosition(0)
                    } else {
                        adapter.addData(list ?: emptyList())
                    }
                    // A short page ends paging. With pageSize 20, a reply of 12 members calls
                    // loadMoreEnd, while exactly 20 calls loadMoreComplete so another page may be
                    // requested.
                    if (list == null || list.isEmpty()) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else if (list.size < pageHelper.pageSize) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    adapter.setList(list)
                    adapter.recyclerView?.scrollToPosition(0)
                }
                // Checked after the rows are updated, so an empty first page shows the empty
                // state, while an empty later page keeps the rows already shown.
                if (adapter.data.isEmpty()) {
                    showCallback(EmptyCallback::class.java)
                }

            } else if (result.code == BaseResult.FAILURE_CODE) {
                // With no rows on screen, the server message fills the page as a failure view;
                // with rows already loaded, only a toast is shown so the rows stay visible.
                if (adapter.data.isEmpty()) {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                } else {
                    toast(result.msg)
                }
                // Load-more is stopped and disabled after an error so the list doesn't keep
                // requesting the page that failed; pull to refresh still works.
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.NETWORK_ERROR_CODE) {
                if (adapter.data.isEmpty()) {
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                } else {
                    toast(result.msg)
                }

                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.SERVER_ERROR_CODE) {
                if (adapter.data.isEmpty()) {
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                } else {
                    toast(result.msg)
                }

                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.LOCAL_ERROR_CODE) {
                if (adapter.data.isEmpty()) {
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                } else {
                    toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            } else if (result.code == BaseResult.NEED_LOGIN_CODE) {//需要登陆的错误判断
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            } else {
                if (adapter.data.isEmpty()) {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                } else {
                    toast(result.msg)
                }
                if (adapter is LoadMoreModule) {
                    adapter.loadMoreModule.loadMoreComplete()
                    adapter.loadMoreModule.isEnableLoadMore = false
                }
            }
        }
    }

}
