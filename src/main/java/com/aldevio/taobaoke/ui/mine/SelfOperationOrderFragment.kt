/*
 * Shows a paged list of self-operated orders filtered by a status argument, and turns taps on each
 * order's buttons into presenter calls or new screens. initView wires pull-to-refresh and
 * load-more so that only one of them runs at a time, and both end in initData, which builds a
 * request from the adapter's page helper and asks the presenter for a page. The presenter answers
 * through onGetOrderListData, which turns both gestures back on, then replaces or appends rows and
 * chooses an empty, error or toast state. Order actions come back through the three later
 * callbacks, and a success triggers a refresh so the list is reloaded.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.SelfOperationOrderAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.MineContract.ISelfOperationOrderPresenter
import com.aldevio.taobaoke.contract.MineContract.ISelfOperationOrderView
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.SelfOperationOrderPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.life.ApplyDrawbackActivity
import com.aldevio.taobaoke.ui.life.DrawbackProcessActivity
import com.aldevio.taobaoke.ui.life.ExchangeGoodsDetailActivity
import com.aldevio.taobaoke.ui.life.OrderDetailActivity
import com.aldevio.taobaoke.ui.life.WatchDeliveryInfoActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import kotlinx.android.synthetic.main.include_common_recyclerview.*
import java.io.Serializable

/**
 * Every network call goes through mPresenter, which is nullable, so each request is silently
 * skipped while it is null; the only list state the fragment holds itself is the adapter and the
 * status filter.
 */
@ContentView(R.layout.include_common_recyclerview)
class SelfOperationOrderFragment : MvpFragment<ISelfOperationOrderPresenter>(),ISelfOperationOrderView{

    /**
     * Read once, on first use. When there are no arguments or no "status" key, the filter falls
     * back to "1". Because of that fallback the value is never null, so in initData only a blank
     * string passed in the arguments leaves the filter out.
     */
    private val status by lazy { arguments?.getString("status") ?: "1" }
    /**
     * Lazy, so initView, the click handlers and onGetOrderListData all share one adapter instance,
     * and its pageHelper keeps the paging position between requests.
     */
    private val adapter by lazy { SelfOperationOrderAdapter() }

    override fun createPresenter(): ISelfOperationOrderPresenter = SelfOperationOrderPresenter(this)

    override fun initView() {
        // Every state uses the order image. Only the empty state gets fixed text here;
        // onGetOrderListData fills each error state's text from result.msg before showing it.
        configLoading(recyclerView){
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有订单哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        //配置recyclerview
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 13f))
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f)).build()
        )
        // These locals capture the lazy adapter and the refresh layout once, so the listeners
        // below close over fixed references. pageHelper may be null, and the refresh listener
        // handles that with a null-safe call.
        val adapter = adapter
        val srl = srl
        val pageHelper = adapter.pageHelper
        // A refresh turns load-more off and resets the page helper before fetching, so a load-more
        // cannot overlap it.
        srl.setOnRefreshListener {
            if (adapter is LoadMoreModule) adapter.loadMoreModule?.isEnableLoadMore = false
            pageHelper?.refresh()
            initData()
        }
        // In the same way, a load-more turns pull-to-refresh off. onGetOrderListData turns both
        // back on whatever result arrives.
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }
        // The lambda parameters shadow the fragment's adapter property; both handlers read the row
        // from the adapter they are given.
        adapter.setOnItemClickListener {adapter,view,position ->
            this.onItemClick(adapter,view,position)
        }
        adapter.setOnItemChildClickListener{adapter,view,position ->
            this.onItemChildClick(adapter,view,position)
        }
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The adapter and its page helper are handed to the request, so initData itself names no
        // page, and the same call serves both refresh and load-more.
        val request = HttpRequest(adapter, adapter.pageHelper)
        if (!this.status.isNullOrBlank()) request["type"] = this.status
        mPresenter?.getSelfOperationOrderListData(request)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*,*>, view:View, position:Int){
        // The cast assumes every row is a SelfOperationOrderEntity. The detail screen is opened by
        // parentOrderNo, not by orderId.
        val entity = adapter.data[position] as SelfOperationOrderEntity
        val intent = Intent(attachAty,OrderDetailActivity::class.java)
        intent.putExtra("parentOrderNo",entity.parentOrderNo)
        startActivityWithAnimation(intent)
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*,*>, view:View, position:Int){
        val entity = adapter.data[position] as SelfOperationOrderEntity
        // The same three buttons mean different things for different order statuses. A status that
        // has no branch in the chosen handler makes the tap do nothing.
        when(view.id){
            R.id.blackBorderBtn -> clickLeft(entity)
            R.id.redBorderBtn -> clickRight(entity)
            R.id.secondBlackBorderBtn -> clickOther(entity)
        }
    }

    private fun clickLeft(entity: SelfOperationOrderEntity){
        // Status 1 cancels through the presenter, 2 and 4 open the refund form, 3 shows delivery
        // info, 5 withdraws the return request through the presenter, and 6 or 7 show return
        // progress.
        when(entity.status){
            1 -> mPresenter?.cancelSelfOperationOrder(entity.orderId)
            2,4 -> {
                // Orders with payment mode 5 stop here with a toast and never reach the refund
                // form.
                if (entity.modeOfPayment==5){
                    toast("中奖商品不支持退款")
                    return
                }
                //申请退款
                val intent = Intent(attachAty,ApplyDrawbackActivity::class.java)
                // The cast selects the Serializable overload of putExtra; if the entity did not
                // implement Serializable, the cast would throw ClassCastException.
                intent.putExtra("order",entity as Serializable)
                startActivityWithAnimation(intent)
            }
            3 -> {//查看发货详情
                val intent = Intent(attachAty,WatchDeliveryInfoActivity::class.java)
                intent.putExtra("orderId",entity.orderId)
                startActivityWithAnimation(intent)
            }
            5 -> {//撤销申请退货
                mPresenter?.cancelDrawback(entity.orderId)
            }
            6,7 -> {//退货进度
                val intent = Intent(attachAty,DrawbackProcessActivity::class.java)
                intent.putExtra("orderId",entity.orderId)
                startActivityWithAnimation(intent)
            }
        }
    }

    private fun clickRight(entity: SelfOperationOrderEntity){
        // Only statuses 3, 4, 6 and 7 have a right-button action: 3 confirms receipt through the
        // presenter, and the others open the goods page by goodsId.
        when(entity.status){
            3 -> {//确认收货
                mPresenter?.confirmReceiveGoods(entity.orderId)
            }
            //跳转到商品详情
            4,6,7 -> {
                val intent = Intent(attachAty,ExchangeGoodsDetailActivity::class.java)
                intent.putExtra("goodsId",entity.goodsId)
                startActivityWithAnimation(intent)
            }
        }
    }

    private fun clickOther(entity: SelfOperationOrderEntity){
        // The second button acts only for status 4, showing delivery info, and status 5, opening
        // return progress. For status 5 the left button withdraws the request instead.
        when(entity.status){
            4 -> {//查看发货详情
                val intent = Intent(attachAty,WatchDeliveryInfoActivity::class.java)
                intent.putExtra("orderId",entity.orderId)
                startActivityWithAnimation(intent)
            }
            5 -> {//退货进度
                val intent = Intent(attachAty,DrawbackProcessActivity::class.java)
                intent.putExtra("orderId",entity.orderId)
                startActivityWithAnimation(intent)
            }
        }
    }

    override fun onGetOrderListData(result: BaseResult<PageWrapperEntity<SelfOperationOrderEntity>>) {
        loadingService?.apply {
            val srl = srl
            // The fragment records whether its list was empty before any rows change. That flag
            // later decides whether an error replaces the whole page or only shows a toast: for
            // example, a failed first load shows the failure page, while a failed load of page 2
            // keeps the rows and toasts the message.
            @Suppress("UNCHECKED_CAST")
            val adapter = adapter as BaseQuickAdapter<SelfOperationOrderEntity,RecyclerViewHolder>?
            val isEmptyBeforeRequest = this@SelfOperationOrderFragment.adapter.data.isEmpty()
            // Refresh finishes with the result's success flag, and refresh is re-enabled for every
            // result code, undoing what the load-more listener turned off.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            // The condition holds when the adapter is null or implements LoadMoreModule; when it
            // is null, the ?. call does nothing.
            if (adapter != null && adapter is LoadMoreModule || adapter == null) {
                adapter?.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    @Suppress("UNCHECKED_CAST")
                    val superAdapter = this@SelfOperationOrderFragment.adapter as BaseQuickAdapter<SelfOperationOrderEntity,RecyclerViewHolder>
                    val list = result.data?.data
                    val pageHelper: PageHelper<SelfOperationOrderEntity>? = this@SelfOperationOrderFragment.adapter.pageHelper
                    if (superAdapter is LoadMoreModule && pageHelper != null) {
                        // On the start page the rows are replaced and the list scrolls to the top.
                        // Later pages are appended, and a null list is appended as nothing.
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            superAdapter.setList(list)
                            superAdapter.recyclerView?.scrollToPosition(0)
                        } else {
                            superAdapter.addData(list ?: emptyList())
                        }
                        // A short or empty page ends load-more. With a page size of 10, a page of
                        // 7 rows calls loadMoreEnd(false), while exactly 10 rows call
                        // loadMoreComplete, so another page can be requested.
                        if (list == null || list.isEmpty()) {
                            superAdapter.loadMoreModule.loadMoreEnd(false)
                        } else if (list.size < pageHelper.pageSize) {
                            superAdapter.loadMoreModule.loadMoreEnd(false)
                        } else {
                            superAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }else{
                        // Without load-more or a page helper, every success replaces the whole
                        // list.
                        superAdapter.setList(list)
                        superAdapter.recyclerView?.scrollToPosition(0)
                    }
                    // This check runs after the rows are updated, so an empty result swaps the
                    // success view just shown for the empty view.
                    if (this@SelfOperationOrderFragment.adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                // Each error branch, including the else branch, finishes any pending load-more and
                // then disables it. Paging stays off until another request's result turns it back
                // on.
                BaseResult.FAILURE_CODE -> {
                    if (isEmptyBeforeRequest) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isEmptyBeforeRequest) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isEmptyBeforeRequest) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isEmptyBeforeRequest) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Refresh and load-more state were already reset above; only a pending load-more
                // still needs to be ended here.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录时此处只结束加载更多
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    // Unknown codes are handled like a failure: the full failure page if the list
                    // was empty, otherwise a toast.
                    if (isEmptyBeforeRequest) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (adapter==null || adapter is LoadMoreModule){
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

    /**
     * The three action callbacks share one shape. The progress dialog is hidden first; on success,
     * srl.autoRefresh() asks for a pull-to-refresh so the list is fetched again, and on failure
     * only the server message is toasted.
     */
    override fun onConfirmReceiveGoods(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess){
            srl.autoRefresh()
        }else
            toast(result.msg)
    }

    /**
     * Same handling as confirming receipt: a cancelled order is not removed locally, and the list
     * is refreshed instead.
     */
    override fun onCancelSelfOperationOrder(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess){
            srl.autoRefresh()
        }else
            toast(result.msg)
    }

    /**
     * Same handling: after a return request is withdrawn, the list is refreshed rather than edited
     * locally.
     */
    override fun onCancelDrawback(result: BaseResult<Any>) {
        hideProgressDialog()
        if (result.isSuccess){
            srl.autoRefresh()
        }else
            toast(result.msg)
    }
}
