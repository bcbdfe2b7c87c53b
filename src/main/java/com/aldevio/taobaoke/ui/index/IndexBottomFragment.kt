/*
 * Shows a list of goods for the type passed in the fragment arguments, and opens a detail screen
 * when an item is tapped. initView sets up the loading-state views, row spacing, image-loading
 * throttling and the click handler, then attaches the adapter. initData asks the presenter for
 * goods of that type. The presenter reports back through onGetCarefullyChosenBottomData, which
 * either requests type "3" once or shows the list or a loading state based on the result code. The
 * fallbackRequested flag links these two methods and limits the fallback to one request per
 * initData call.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.IndexBottomGoodsAdapter
import com.aldevio.taobaoke.base.MvpFragment
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.CarefullyChosenBottomPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.include_common_recyclerview.*

@ContentView(R.layout.include_common_recyclerview)
class IndexBottomFragment : MvpFragment<IndexContract.ICarefullyChosenBottomPresenter>(),
    IndexContract.ICarefullyChosenBottomView {

    // Read lazily on first use. If the arguments or the key are missing, the value is an empty
    // string, and that empty string is still sent as the request type.
    private val type: String by lazy { arguments?.getString("type") ?: "" }

    // Set before the type "3" request so that an empty reply to the fallback is shown as empty and
    // not requested again. initData clears it so each reload can fall back once.
    private var fallbackRequested = false

    // One adapter instance is reused across reloads, and setList replaces its contents each time.
    private val adapter by lazy { IndexBottomGoodsAdapter() }

    override fun createPresenter(): IndexContract.ICarefullyChosenBottomPresenter {
        return CarefullyChosenBottomPresenter(this)
    }

    override fun initView() {
        // The lambda runs with the loading service as its receiver. The empty texts set for the
        // error states are placeholders; the callback replaces them with result.msg before showing
        // those states.
        configLoading(recyclerView) {
            val loadingService = this
            loadingService.setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂时没有商品哦`")
            loadingService.setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            loadingService.setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            loadingService.setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            loadingService.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        recyclerView.setHasFixedSize(true)
        // The 13dp gap between rows and below the last row is converted to pixels using the
        // attached activity. The !! on attachAty throws if the fragment is not attached when
        // initView runs.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(attachAty!!, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(attachAty!!, 13f))
                .build()
        )
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pause image loading while scrolling, resume once idle
                attachAty?.let { act ->
                    if (!act.isDestroyed) {
                        // Dragging and settling both count as not idle, so image requests stay
                        // paused until the list comes to rest.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            Glide.with(act).pauseRequests()
                        } else {
                            Glide.with(act).resumeRequests()
                        }
                    }
                }
            }
        })
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        recyclerView.adapter = adapter
    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The clicked position indexes into the adapter's data. Only the item's goodsId is passed
        // to the detail screen.
        val item = adapter.data[position] as BaseGoodsItem
        startActivityWithAnimation(
            Intent(attachAty, GoodsDetailActivity::class.java).apply {
                putExtra("goodsId", item.goodsId)
            }
        )
    }

    override fun initData() {
        super.initData()
        fallbackRequested = false
        mPresenter?.getCareFullyChosenBottomData(HttpRequest().apply {
            put("type", type)
        })
    }

    override fun onGetCarefullyChosenBottomData(result: BaseResult<List<BaseGoodsItem>>) {
        // A successful reply with null or empty data first falls back to type "3". Only an empty
        // fallback reply reaches the empty-state check in the success branch below.
        if (result.isSuccess) {
            // No goods for this type: fall back to type "3"
            if (result.data.isNullOrEmpty() && !fallbackRequested) {
                fallbackRequested = true
                mPresenter?.getCareFullyChosenBottomData(HttpRequest().apply {
                    put("type", "3")
                })
                return
            }
        }
        // If no loading service exists, nothing below runs, so the list itself is not updated
        // either.
        loadingService?.apply {
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    adapter.setList(result.data)
                    // After the contents are replaced, the list jumps back to the first item so a
                    // reload never keeps the old scroll offset.
                    adapter.recyclerView?.scrollToPosition(0)
                    // This checks the adapter's data after setList rather than result.data, so a
                    // null reply also ends in the empty state.
                    if (adapter.data.isNullOrEmpty()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.FAILURE_CODE -> {
                    // result.msg replaces the failure text before the view is shown; each error
                    // branch below follows the same pattern.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> {
                    // Nothing is shown when login is required
                }
                else -> {
                    // Any code not listed above is treated as a general failure.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
