/*
 * Shows one month of income entries for one category in a paged list that supports pull-to-refresh
 * and load-more. The category comes from the "type" argument and the month from selectedTime.
 * initData builds a request from both, plus the adapter's page helper, and hands it to the
 * presenter. The presenter answers through onGetIncomeDetailListData, which turns both gestures
 * back on and then fills or extends the list or shows a state view. Refresh and load-more switch
 * each other off while a request is running, and picking another month through onDateSelected
 * starts a refresh.
 */
package com.aldevio.taobaoke.ui.mine

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.IncomeDetailFragAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.IncomeDetailItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.IncomeDetailFragPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_income_detail.*
import org.joda.time.DateTime
import java.util.Calendar
import java.util.Date

@ContentView(R.layout.fragment_income_detail)
class IncomeDetailFragment : MvpFragment<MineContract.IIncomeDetailFragPresenter>(), MineContract.IIncomeDetailFragView {

    /**
     * Read once, on first access; the fragment must carry arguments by then or the !! throws, and
     * a missing key gives 0.
     */
    private val type: Int by lazy {
        arguments!!.getInt("type", 0)
    }

    /**
     * Built on first use with the category, so it has the same need for arguments as type.
     */
    private val adapter: IncomeDetailFragAdapter by lazy {
        IncomeDetailFragAdapter(type)
    }

    override fun createPresenter(): MineContract.IIncomeDetailFragPresenter {
        return IncomeDetailFragPresenter(this)
    }

    /**
     * Only its year and month are used, both for the request and for the same-month check in
     * onDateSelected, so any day within one month gives the same request.
     */
    var selectedTime: Calendar = Calendar.getInstance()

    override fun initView() {
        // Empty, failure, local-error and server-error states share one image, while network
        // errors get their own; the empty error texts set here are replaced per result in
        // onGetIncomeDetailListData.
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_income_detail_non_data, "暂时没有收益信息哦~")
            setFailureViewData(R.mipmap.ic_income_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_income_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // This pattern pads the month to two digits, while onDateSelected writes the month
        // unpadded.
        time.text = DateTime(selectedTime).toString("yyyy年MM月")
        // The safe cast makes the tap do nothing when the host is not IncomeDetailActivity.
        time.singleClick {
            (attachAty as? IncomeDetailActivity)?.showTimePickerDialog()
        }
        // Puts a 13dp gap between rows and above the first row, converted to pixels through
        // attachAty, which must be non-null here.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(attachAty!!, 13f)).build()
        )
        recyclerView.setHasFixedSize(true)
        val create = adapter
        val pageHelper = adapter.pageHelper
        // Pull to refresh restarts paging; load more keeps the refresh gesture off until the result arrives
        srl.setOnRefreshListener(OnRefreshListener {
            if (create is LoadMoreModule) {
                create.loadMoreModule?.isEnableLoadMore = false
            }
            // When the adapter has no page helper, paging state is left unchanged and the request
            // is still sent.
            pageHelper?.refresh()
            initData()
        })
        if (create is LoadMoreModule) {
            create.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
                // Refresh is switched back on in onGetIncomeDetailListData whatever the result
                // code.
                srl.setEnableRefresh(false)
                initData()
            })
        }
        recyclerView.adapter = create
    }

    override fun initData() {
        super.initData()
        // The request is built around the adapter and its page helper, and the type and time keys
        // are added on top.
        val params = HttpRequest(adapter, adapter.pageHelper)
        // 0 maps to "personal", 1 to "branch", and any other value, such as 2 or -1, to "invited".
        params["type"] = if (type == 0) "personal" else if (type == 1) "branch" else "invited"
        params["time"] = DateTime(selectedTime).toString("yyyy-MM")
        mPresenter?.getIncomeDetailListData(params)
    }

    fun onDateSelected(date: Date) {
        val time = DateTime(date)
        val cTime = DateTime(selectedTime)
        // Picking a day in the month already shown returns here, so no request is sent.
        if (time.year == cTime.year && time.monthOfYear == cTime.monthOfYear) {
            return
        }
        // A new Calendar is assigned rather than the old one being changed in place.
        selectedTime = Calendar.getInstance().apply {
            timeInMillis = time.toDate().time
        }
        this.time.text = "${time.year}年${time.monthOfYear}月"
        // autoRefresh fires the refresh listener set in initView, which resets paging and calls
        // initData with the new month.
        srl.autoRefresh()
    }

    @Suppress("NAME_SHADOWING")
    override fun onGetIncomeDetailListData(result: BaseResult<List<IncomeDetailItem>>) {
        loadingService?.run {
            // requireView throws if the fragment's view is gone by the time the result arrives.
            val srl = requireView().findViewById<SmartRefreshLayout?>(R.id.srl)
            val adapter = adapter
            // Taken before the list is touched, so an empty list marks a first load. An error then
            // gets a full-screen state; with rows already shown, for example after page 2 fails,
            // only a toast appears.
            val refresh = adapter.data.isEmpty()
            // The header animation ends as a success or a failure, following the result.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if ((adapter is LoadMoreModule)) {
                adapter.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val adapter = adapter
                    val data = result.data
                    val pageHelper = adapter.pageHelper
                    // The start page replaces the list and scrolls to the top, and later pages are
                    // appended.
                    if (adapter is LoadMoreModule && pageHelper != null) {
                        if (pageHelper.currentPage == pageHelper.startPage) {
                            adapter.setList(data)
                            @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                            adapter.recyclerView?.scrollToPosition(0)
                        } else {
                            adapter.addData(data ?: emptyList())
                        }
                        // With a page size of 20, a page of 12 rows or none ends paging, while a
                        // full page of 20 calls loadMoreComplete so that the next scroll asks
                        // again.
                        if (data.isNullOrEmpty()) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else if (data.size < pageHelper.pageSize) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        // Without load-more or a page helper, every success replaces the whole
                        // list.
                        adapter.setList(data)
                        adapter.recyclerView?.scrollToPosition(0)
                    }
                    // Checked after the update, so an empty first page shows the empty state.
                    if (adapter.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (refresh) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    // Load-more stays off after an error until the next result switches it back
                    // on, so scrolling does not retry on its own.
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (refresh) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (refresh) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (refresh) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // No view change here; only a pending load-more is ended.
                BaseResult.NEED_LOGIN_CODE -> {
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    if (refresh) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if ((adapter is LoadMoreModule)) {
                        adapter.loadMoreModule?.loadMoreComplete()
                        adapter.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

}
