/*
 * Shows a list of question entries in a RecyclerView with pull-to-refresh and load-more, under a
 * title bar whose back button closes the activity. Both gestures call initData, which asks the
 * presenter for data, and the presenter answers through onGetQuestionData. While one gesture runs
 * the other is switched off, and the callback switches both back on. What the adapter held before
 * each response decides whether an error replaces the list with a placeholder page or only shows a
 * toast.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.QuestionAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.QuestionEntity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.mine.QuestionPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_common_recyclerview)
class QuestionActivity : MvpActivity<MineContract.IQuestionPresenter>(), MineContract.IQuestionView {

    /**
     * The activity is handed to the presenter as its view, which is how results come back into
     * onGetQuestionData.
     */
    override fun createPresenter(): MineContract.IQuestionPresenter {
        return QuestionPresenter(this)
    }

    /**
     * One lazily built adapter is shared by the listeners set up in initView and by
     * onGetQuestionData.
     */
    private val adapter: QuestionAdapter by lazy { QuestionAdapter() }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(
            this,
            "常见问题"
        ).setStatusColor(Color.TRANSPARENT)
        val leftImage = findViewById<ImageView>(R.id.leftImage)
        leftImage.singleClick {
            finishWithAnimation()
        }
        // Registers the RecyclerView with the loading service, so loadingService can later swap it
        // for the empty or error pages; the block sets the image and text of the empty page.
        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
                setEmptyViewData(
                    R.mipmap.ic_order_non_data,
                    "暂时没有问题信息哟~"
                )
        }
        // Gaps are given in dp and turned into pixels: 13 between rows and above the first, 10
        // below the last.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 13f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 10f))
                .build()
        )
        // A local val lets the is LoadMoreModule checks smart-cast, which Kotlin does not do on a
        // delegated property.
        val adapter = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        // Load-more is turned off while a refresh runs so both cannot request at once;
        // onGetQuestionData turns it back on.
        srl.setOnRefreshListener { refreshLayout ->
            if (adapter is LoadMoreModule) {
                adapter.loadMoreModule?.isEnableLoadMore = false
            }
            initData()
        }
        if (adapter is LoadMoreModule) {
            adapter.loadMoreModule?.setOnLoadMoreListener {
                // The mirror rule: refresh stays off while loading more, until the response
                // arrives.
                srl.setEnableRefresh(false)
                initData()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // No page or offset is passed and the reply replaces the whole list through setList, so
        // refresh and load-more end in the same request.
        mPresenter?.getQuestionData()
    }

    override fun onGetQuestionData(result: BaseResult<List<QuestionEntity>>) {
        //场景。刷新：内容页面为空 显示缺省页
        //场景拉取更多内容：无论内容页面为空或者非空 都显示toast
        //请求成功显示内容，请求失败 toast
        loadingService?.let {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val adapter = adapter
            // Read before setList so the error branches judge by what was on screen before this
            // response.
            val isDataEmpty = adapter.data.isEmpty()
            // Ends the refresh animation, marked as failed unless the result reports success, then
            // re-enables refresh after a load-more.
            srl?.finishRefresh(result.isSuccess())
            srl?.setEnableRefresh(true)
            if (adapter is LoadMoreModule || adapter == null) {
                adapter?.loadMoreModule?.isEnableLoadMore = true
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // The list view is restored first, then filled and scrolled to the top; a data
                    // list with zero entries still ends on the empty page.
                    loadingService?.showSuccess()
                    adapter.setList(result.data)
                    adapter.recyclerView?.scrollToPosition(0)
                    if (adapter.data.isEmpty()) {
                        loadingService?.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // With nothing shown, the failure page carries the message; with items shown,
                    // they stay and the message is a toast. Load-more is then marked complete and
                    // kept off until a later response re-enables it.
                    if (isDataEmpty) {
                        loadingService?.setFailureViewData(result.msg)
                        loadingService?.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService?.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule || adapter == null) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern as the failure case, with the network error page.
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isDataEmpty) {
                        loadingService?.setNetworkErrorViewData(result.msg)

                        loadingService?.showCallback(NetworkErrorCallback::class.java)
                    } else {
                        loadingService?.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule || adapter == null) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern, with the server error page.
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isDataEmpty) {
                        loadingService?.setServeErrorViewData(result.msg)
                        loadingService?.showCallback(ServerErrorCallback::class.java)
                    } else {
                        loadingService?.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule || adapter == null) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Same pattern, with the local error page.
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isDataEmpty) {
                        loadingService?.setLocalErrorViewData(result.msg)
                        loadingService?.showCallback(LocalErrorCallback::class.java)
                    } else {
                        loadingService?.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule || adapter == null) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // Apart from the refresh and load-more reset above, this branch leaves the list
                // and loading pages as they are.
                BaseResult.NEED_LOGIN_CODE -> {
                    //统一做处理
                }
                else -> {
                    // Any other code is handled like FAILURE_CODE.
                    if (isDataEmpty) {
                        //没有数据的时候
                        loadingService?.setFailureViewData(result.msg)
                        loadingService?.showCallback(FailureCallback::class.java)
                    } else {
                        loadingService?.toast(result.msg)
                    }
                    if (adapter is LoadMoreModule || adapter == null) {
                        adapter?.loadMoreModule?.loadMoreComplete()
                        adapter?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }
}
