/*
 * Shows one tab of rebate orders in a pull-to-refresh list with load-more paging, filtered by a
 * status argument and by the platform type held in the parent container fragment. initView wires
 * the refresh and load-more listeners, and both call initData. initData builds a paged request and
 * passes it to the presenter, whose answer comes back through onGetOrderListData. That handler
 * fills or appends rows and chooses an empty, failure or error view. Refresh and load-more each
 * switch the other off while a request is running, and the result handler switches both back on.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.view.View
import android.view.animation.Animation
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.RebateOrderAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.RebateOrderPresenter
import com.aldevio.taobaoke.ui.index.GoodsDetailActivity
import com.aldevio.taobaoke.ui.index.jd.JDGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.pdd.PddGoodsDetailActivity
import com.aldevio.taobaoke.ui.index.vip.VipGoodsDetailActivity
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.include_common_recyclerview.*

@ContentView(R.layout.include_common_recyclerview)
class RebateOrderFragment : MvpFragment<MineContract.IRebateOrderPresenter>(), MineContract.IRebateOrderView {

    override fun createPresenter(): MineContract.IRebateOrderPresenter = RebateOrderPresenter(this)

    // Read once, on first use; if no "status" argument was given, "1" is used.
    private val status by lazy {
        arguments?.getString("status") ?: "1"
    }

    private val adapter by lazy {
        RebateOrderAdapter()
    }

    // Holds the platform type sent with the latest request, so onResume can tell whether the
    // parent has since switched platform.
    var currentPlatformType: String = "0"

    override fun initView() {
        // Sets the image for each loading state; the error texts stay blank here because the
        // handlers fill them from result.msg when they show that state.
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有订单哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // Leaves a 13dp gap between rows and the same margin below the last row.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 13f))
                .build()
        )
        // Load-more is switched off so a scroll cannot start a second request alongside the
        // refresh; the page helper is refreshed before initData builds the request.
        srl.setOnRefreshListener {
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
            adapter.pageHelper?.refresh()
            initData()
        }
        if (adapter is LoadMoreModule) {
            // While a further page loads, pull-to-refresh is disabled; onGetOrderListData enables
            // it again whatever the result code.
            adapter.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        // Only the copyOrderNo child view is handled; it copies the order number of the tapped
        // row.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.copyOrderNo) {
                CopyUtil.copyText(
                    attachAty!!,
                    (adapter.data[position] as OrderItem).orderNo,
                    true
                )
            }
        }
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // Read again on every load, so paging and refresh follow the parent's current platform;
        // outside a RebateOrderContainerFragment the type is an empty string.
        currentPlatformType = (parentFragment as? RebateOrderContainerFragment)?.currentPlatformType ?: ""
        val request = HttpRequest(adapter, adapter.pageHelper)
        request["status"] = status
        request["type"] = currentPlatformType
        mPresenter?.getOrderListData(request)
    }


    override fun onResume() {
        super.onResume()
        val type = (parentFragment as? RebateOrderContainerFragment)?.currentPlatformType
        // Only after a first load has happened: if the parent switched from type "0" to "2" while
        // this tab was hidden, returning here starts a refresh for "2".
        if (mHasLoadData && type != this.currentPlatformType) {
            //刷新
            srl.autoRefresh()
        }
    }

    // Opens the detail screen that matches goodsSource: "0" or "1" opens GoodsDetailActivity, "2"
    // opens JD, "3" opens Pdd and "6" opens Vip. Any other value, or a row that is not an
    // OrderItem, opens nothing.
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as? OrderItem
        var toActivity: Class<*>? = null
        val goodsId = item?.goodsId
        when (item?.goodsSource) {
            "0", "1" -> {//淘宝或天猫
                toActivity = GoodsDetailActivity::class.java
            }

            "2" -> {//京东
                toActivity = JDGoodsDetailActivity::class.java
            }

            "3" -> {//拼多多
                toActivity = PddGoodsDetailActivity::class.java
            }

            "6" -> {//唯品会
                toActivity = VipGoodsDetailActivity::class.java
            }

            else -> {}
        }
        if (toActivity != null) {
            val intent = Intent(attachAty!!, toActivity)
            intent.putExtra("goodsId", goodsId)
            startActivityWithAnimation(intent)
        }
    }

    // Ignores the requested transit and passes the slide-out and slide-in animations with enter
    // fixed to true.
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int):
            Animation? {
        return super.onCreateAnimation(R.anim.slide_out_to_left, true, R.anim.slide_in_from_right)
    }

    // Does nothing without a loading service. isEmptyData is taken before rows change: when the
    // list was empty, an error replaces the whole page; otherwise a toast is shown and the rows
    // already loaded stay visible.
    override fun onGetOrderListData(result: BaseResult<List<OrderItem>>) {
        loadingService?.let { ls ->
            val isEmptyData = adapter.data.isEmpty()
            // Ends the refresh spinner as success or failure and re-enables both gestures that
            // initView's listeners disabled.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            val code = result.code
            if (code == BaseResult.SUCCESS_CODE) {
                ls.showSuccess()
                val data = result.data
                val pageHelper = adapter.pageHelper
                if (adapter is LoadMoreModule && pageHelper != null) {
                    // The first page replaces the list and scrolls back to the top; every later
                    // page is appended.
                    if (pageHelper.currentPage == pageHelper.startPage) {
                        adapter.setList(data)
                        adapter.recyclerView?.scrollToPosition(0)
                    } else {
                        adapter.addData(data ?: emptyList())
                    }
                    // With a page size of 10, a page of 7 rows or an empty page ends paging, while
                    // exactly 10 rows lets load-more ask for another page.
                    if (data.isNullOrEmpty()) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        if (data.size < pageHelper.pageSize) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                } else {
                    adapter.setList(data)
                    adapter.recyclerView?.scrollToPosition(0)
                }
                // A successful load that leaves no rows shows the empty view instead of the list.
                if (adapter.data.isEmpty()) {
                    ls.showCallback(EmptyCallback::class.java)
                }
            } else if (code == BaseResult.FAILURE_CODE) {
                // For a failure code, the failure page is shown with the server message if the
                // list was empty, and a toast is shown otherwise.
                if (isEmptyData) {
                    ls.setFailureViewData(result.msg)
                    ls.showCallback(FailureCallback::class.java)
                } else {
                    ls.toast(result.msg)
                }
                // After an error, the load-more footer stops and paging stays off until a later
                // result enables it again.
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            } else if (code == BaseResult.NETWORK_ERROR_CODE) {
                // A network error follows the same rule with the network-error page.
                if (isEmptyData) {
                    ls.setNetworkErrorViewData(result.msg)
                    ls.showCallback(NetworkErrorCallback::class.java)
                } else {
                    ls.toast(result.msg)
                }
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            } else if (code == BaseResult.SERVER_ERROR_CODE) {
                // A server error follows the same rule with the server-error page.
                if (isEmptyData) {
                    ls.setServeErrorViewData(result.msg)
                    ls.showCallback(ServerErrorCallback::class.java)
                } else {
                    ls.toast(result.msg)
                }
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            } else if (code == BaseResult.LOCAL_ERROR_CODE) {
                // A local error follows the same rule with the local-error page.
                if (isEmptyData) {
                    ls.setLocalErrorViewData(result.msg)
                    ls.showCallback(LocalErrorCallback::class.java)
                } else {
                    ls.toast(result.msg)
                }
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            } else if (code == BaseResult.NEED_LOGIN_CODE) {
                // A need-login result changes no view; it only stops the load-more footer and
                // turns paging off.
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            } else {
                // Any other code is handled like a failure.
                if (isEmptyData) {
                    ls.setFailureViewData(result.msg)
                    ls.showCallback(FailureCallback::class.java)
                } else {
                    ls.toast(result.msg)
                }
                if (adapter == null || adapter is LoadMoreModule) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                    adapter?.loadMoreModule?.isEnableLoadMore = false
                }
            }
        }
    }
}
