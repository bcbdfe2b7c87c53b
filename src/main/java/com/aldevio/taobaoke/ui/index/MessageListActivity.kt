package com.aldevio.taobaoke.ui.index

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.MessageListAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.MessageItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.MessageListPresenter
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable

@ContentView(R.layout.activity_common_recyclerview)
class MessageListActivity : MvpActivity<IndexContract.IMessageListPresenter>(), IndexContract.IMessageListView,
    OnItemChildClickListener {

    /**
     * 消息类型
     */
    sealed class MessageType(val value: String = "1") : Serializable {

        object SystemMessage : MessageType("1")

        object IncomeMessage : MessageType("2")
    }

    private val pendingEntities = java.util.ArrayDeque<MessageItem>()

    /**
     * Any extra that is not a SystemMessage, including a missing one, falls back to IncomeMessage.
     * The `is` check followed by returning the singleton means later code works with the object
     * itself even if the extra arrives as a deserialized copy.
     */
    private val messageType: MessageType by lazy {
        return@lazy intent.getSerializableExtra("messageType").run {
            if (this is MessageType.SystemMessage) {
                MessageType.SystemMessage
            } else {
                MessageType.IncomeMessage
            }
        }
    }

    private val adapter: MessageListAdapter by lazy {
        // Created lazily because it needs messageType, which reads the intent.
        return@lazy MessageListAdapter(messageType)
    }

    override fun createPresenter(): IndexContract.IMessageListPresenter = MessageListPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "消息列表").setStatusColor(Color.TRANSPARENT)

        val backIv = findViewById<ImageView>(R.id.leftImage)
        backIv.singleClick { finishWithAnimation() }

        configLoading(findViewById<RecyclerView>(R.id.recyclerView)) {
            setEmptyViewData(R.mipmap.ic_message_non_data, "暂时没有消息信息哟～")
            setFailureViewData(R.mipmap.ic_message_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_message_non_data, "")
            setServeErrorViewData(R.mipmap.ic_message_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 12f))
                .setVGap(DimenUtils.dip2px(this, 10f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 7f))
                .build()
        )

        adapter.setOnItemChildClickListener(this)
        val target: BaseQuickAdapter<MessageItem, RecyclerViewHolder> = adapter
        val srl = findViewById<SmartRefreshLayout>(R.id.srl)
        val pageHelper = adapter.pageHelper
        // Load-more is switched off while refreshing, and refresh is switched off while loading
        // more, so only one request runs at a time. onGetMessageListData turns both back on
        // whatever the result.
        srl.setOnRefreshListener {
            if (target is LoadMoreModule) {
                target.loadMoreModule?.isEnableLoadMore = false
            }
            // The page state is reset before initData builds its request from the same pageHelper.
            pageHelper?.refresh()
            initData()
        }
        if (target is LoadMoreModule) {
            target.loadMoreModule.setOnLoadMoreListener {
                srl.setEnableRefresh(false)
                initData()
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (adapter as MessageListAdapter).run {
            val item = data[position] as MessageItem
            // Toggles the expanded row. Tapping the row already selected sets -1, and any other
            // row selects that row. For example, with clickPosition 3, tapping 3 gives -1 and
            // tapping 5 gives 5.
            clickPosition = clickPosition.run {
                if (this == position) {
                    -1
                } else null
            } ?: position
            // Only unread items trigger a request. Each item is queued so onLookMessage marks the
            // item of its own request read, taking replies in request order.
            if (!item.hasRead) {
                pendingEntities.addLast(item)
                mPresenter?.lookMessage(item.messageId, messageType.value)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun initData() {
        val request = HttpRequest(adapter, adapter.pageHelper).apply {
            // The type value is sent as the "type" request parameter, so SystemMessage sends "1"
            // and IncomeMessage sends "2".
            put("type", messageType.value)
        }
        mPresenter?.getMessageListData(request)
    }

    override fun onGetMessageListData(result: BaseResult<List<MessageItem>>) {
        loadingService?.run {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            val target: BaseQuickAdapter<MessageItem, RecyclerViewHolder> = adapter
            // Captured before the list is replaced or appended. The error branches use it to
            // choose between a full-screen state (empty list) and a toast (list already has rows).
            val isListNonData: Boolean = target.data.isEmpty()
            // The refresh animation reports success or failure according to the result.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)
            if (target is LoadMoreModule) {
                target.loadMoreModule?.isEnableLoadMore = true
            }
            //请求数据处理
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    val data = result.data
                    val pageHelper = adapter.pageHelper
                    target.run {
                        if (this is LoadMoreModule && pageHelper != null) {
                            // The first page replaces the list and scrolls to the top. Later pages
                            // are appended.
                            if (pageHelper.currentPage == pageHelper.startPage) {
                                setList(data)
                                recyclerView?.scrollToPosition(0)
                            } else {
                                addData(data ?: arrayListOf())
                            }
                            // A page shorter than pageSize is taken as the last one. For example,
                            // with pageSize 10, getting 7 items ends loading, while getting 10
                            // allows another load.
                            if (data.isNullOrEmpty()) {
                                loadMoreModule.loadMoreEnd()
                            } else if (data.size < pageHelper.pageSize) {
                                loadMoreModule.loadMoreEnd()
                            } else {
                                loadMoreModule.loadMoreComplete()
                            }
                        } else {
                            setList(data)
                            recyclerView?.scrollToPosition(0)
                        }
                    }
                    // An empty list after a successful response shows the empty state instead of
                    // the list.
                    if (target.data.isEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    if (isListNonData) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    // Load-more is completed and then disabled after an error, so the footer stops
                    // without retrying automatically. A pull-to-refresh turns it back on.
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    if (isListNonData) {
                        setNetworkErrorViewData(result.msg)
                        showCallback(NetworkErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    if (isListNonData) {
                        setServeErrorViewData(result.msg)
                        showCallback(ServerErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    if (isListNonData) {
                        setLocalErrorViewData(result.msg)
                        showCallback(LocalErrorCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                // This branch only ends a pending load-more. The refresh indicator was already
                // finished above.
                BaseResult.NEED_LOGIN_CODE -> {
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
                else -> {
                    if (isListNonData) {
                        setFailureViewData(result.msg)
                        showCallback(FailureCallback::class.java)
                    } else {
                        toast(result.msg)
                    }
                    if (target == null || target is LoadMoreModule) {
                        target?.loadMoreModule?.loadMoreComplete()
                        target?.loadMoreModule?.isEnableLoadMore = false
                    }
                }
            }
        }
    }

    override fun onLookMessage(result: BaseResult<String>) {
        val entity: MessageItem? = pendingEntities.pollFirst()
        if (result.isSuccess) {
            entity?.hasRead = true
            // Redraws the list so the item now marked as read shows its read state.
            adapter.notifyDataSetChanged()
        } else toast(result.msg)
    }
}
