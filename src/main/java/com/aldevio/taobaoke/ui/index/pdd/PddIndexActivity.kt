/*
 * Shows a tabbed category screen for the Pdd channel. initData asks the presenter for categories,
 * and onGetIndexCategoryData turns the result into one CategoryFragment tab per category or into a
 * status page. The loading service registered in initView is shared state: if registration returns
 * null, the result callback handles nothing. A successful response switches pull-to-refresh off,
 * while any other code leaves it on so the user can retry.
 */
package com.aldevio.taobaoke.ui.index.pdd

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.PddIndexContract
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.pdd.PddIndexPresenter
import com.aldevio.taobaoke.ui.index.SearchRecordActivity
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_pdd_index.*

/**
 *
 * 拼多多首页
 */

@ContentView(R.layout.activity_pdd_index)
class PddIndexActivity : MvpActivity<PddIndexContract.IPddIndexPresenter>(), PddIndexContract.IPddIndexView {

    // The presenter receives this view so it can deliver its result through
    // onGetIndexCategoryData.
    override fun createPresenter(): PddIndexContract.IPddIndexPresenter = PddIndexPresenter(this)

    override fun initView() {
        config {
            it.darkFont = true
        }

        TitleBar.setStatusColorS(statusView, Color.WHITE)

        //返回按钮
        backBtn.singleClick {
            finishWithAnimation()
        }

        //搜索按钮
        searchBtn.singleClick {
            val intent = Intent(this, SearchRecordActivity::class.java)
            // The search screen is told to search the Pdd source rather than another type.
            intent.putExtra("searchType", SearchRecordActivity.Companion.SearchType.Pdd)
            startActivityWithAnimation(intent)
        }

        // Status pages are attached over the view pager, so the title bar and buttons stay usable
        // while an error or empty page is shown.
        loadingService = Loading.default.register(viewPager)
            ?.apply {
                // Only the empty page gets fixed text here; the other pages start blank and take
                // result.msg when their error code arrives.
                setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂无数据")
                setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
                setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
                setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
                setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
            }

        srl.setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // If mPresenter is null, no request is sent and the refresh indicator is never finished.
        mPresenter?.getIndexCategoryData()
    }

    override fun onGetIndexCategoryData(result: BaseResult<List<CategoryItem>>) {
        loadingService?.let {
            val srl = findViewById<SmartRefreshLayout>(R.id.srl)
            // Refresh is stopped with the success flag and turned back on, so a failed load can be
            // retried by pulling; the success branch turns it off again.
            srl?.finishRefresh(result.isSuccess)
            srl?.setEnableRefresh(true)

            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    //请求成功
                    it.showSuccess()

                    // With null data no tabs are built; an empty or null list then shows the empty
                    // page after showSuccess.
                    result.data?.also { list ->
                        val fragmentList: MutableList<Fragment> = mutableListOf()
                        // Fragments and tab titles both follow the list order, so three categories
                        // give three fragments whose keywords match tabs 0, 1 and 2.
                        list.forEach { item ->
                            val fragment =
                                CategoryFragment::class.java.newInstance()
                                    .apply {
                                        arguments = bundleOf("keyword" to item.name)
                                    }
                            fragmentList.add(fragment)
                        }
                        // A fresh adapter replaces any earlier one on each successful load.
                        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)

                        tabLayout.setupWithViewPager(
                            list.map { item -> item.name }.toTypedArray(), viewPager
                        )
                    }

                    //禁用下拉刷新
                    srl.setEnableRefresh(false)

                    //如果数据为空则显示空白页面
                    if (result.data == null || result.data!!.isEmpty()) it.showCallback(EmptyCallback::class.java)
                }
                // Each error branch first stores the server message on its page, then shows that
                // page.
                BaseResult.FAILURE_CODE -> {
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> {
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> {
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> {
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }
                // The current page and the refresh state set above are kept as they are.
                BaseResult.NEED_LOGIN_CODE -> {
                    //需要登录时不做处理
                }
                else -> {
                    // Any unrecognised code is shown as a failure with its message.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    // The super call is left out on purpose, so no fragment or view state is saved.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        //不调用父类，不保存任何状态
    }
}
