/*
 * Shows a JD category index. initView sets up the header, the search entry and a loading-state
 * service over the ViewPager. initData, and each pull-to-refresh, asks the presenter for
 * categories. The presenter replies through onGetJDIndexCategoryData, which either fills the
 * ViewPager and tab strip with one CategoryFragment per category or shows the status view that
 * matches the result code. Refresh is enabled again on every result but disabled after a success,
 * so once categories load the page can't be pulled again.
 */
package com.aldevio.taobaoke.ui.index.jd

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.JDIndexContract.IJDIndexPresenter
import com.aldevio.taobaoke.contract.JDIndexContract.IJDIndexView
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.jd.JDIndexPresenter
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.aldevio.taobaoke.widget.TabLayout
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_pdd_index)
class JdIndexActivity : MvpActivity<IJDIndexPresenter>(), IJDIndexView {
    override fun createPresenter(): IJDIndexPresenter = JDIndexPresenter(this)
    override fun initView() {
        config { it.darkFont = true }
        findViewById<ImageView>(R.id.logo).setImageResource(R.mipmap.ic_jing_dong_logo)
        findViewById<BLTextView>(R.id.searchBtn).text = "复制商品标题，搜索京东优惠券"
        TitleBar.setStatusColorS(findViewById<View?>(R.id.statusView), Color.WHITE)
        findViewById<ImageView>(R.id.backBtn).singleClick { finishWithAnimation() }
        findViewById<BLTextView>(R.id.searchBtn).singleClick {
            startActivityWithAnimation(
                Intent(this, SearchRecordActivity::class.java).apply {
                    putExtra(
                        "searchType",
                        SearchRecordActivity.Companion.SearchType.Jd
                    )
                }
            )
        }
        // The status views are shown in place of the ViewPager. The safe calls cover a null
        // registration, which leaves loadingService null.
        loadingService = Loading.default.register(findViewById<ViewPager>(R.id.viewPager)).also {
            // Only the empty view gets fixed text. The other views start blank and receive
            // result.msg when their case is shown.
            it?.setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂无数据")
            it?.setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            it?.setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            it?.setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            it?.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // A pull repeats the initData request, and its answer arrives in onGetJDIndexCategoryData.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener { mPresenter?.getIndexCategoryData() }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getIndexCategoryData()
    }

    /**
     * Without a call to super, nothing is written to outState, including the FragmentManager's
     * state.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onGetJDIndexCategoryData(result: BaseResult<List<CategoryItem>>) {
        // If loadingService is null, the whole handler is skipped, including finishing the
        // refresh.
        loadingService?.apply {
            // The spinner ends with the success flag, so a failed request finishes as a failed
            // refresh.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    if (result.data != null) {
                        val fragments = mutableListOf<Fragment>()
                        result.data?.forEach {
                            fragments.add(
                                (CategoryFragment::class.java.newInstance()).apply {
                                    arguments = bundleOf("categoryId" to it.cid)
                                }
                            )
                        }
                        // Every successful result replaces the adapter with a fresh set of
                        // fragments.
                        findViewById<ViewPager>(R.id.viewPager).adapter =
                            FragmentAdapter(supportFragmentManager, fragments)
                        // Titles are mapped from the same list in the same order, so tab i matches
                        // fragment i.
                        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                            result.data!!.map { it.name }.toTypedArray(),
                            findViewById<ViewPager>(R.id.viewPager)
                        )
                    }
                    // After a success the refresh gesture is turned off, whether or not data
                    // arrived.
                    findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(false)
                    // A success with a null or empty list shows the empty view. An empty list
                    // still installs an empty adapter first.
                    if (result.data.isNullOrEmpty()) showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> {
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
                // A login-required result leaves the current view unchanged. Only the refresh
                // state is updated above.
                BaseResult.NEED_LOGIN_CODE -> {}
                else -> {
                    // Any unknown code is shown as a failure, with the server's message.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
