/*
 * Shows categories as tabs. initData, which pull-to-refresh also calls, asks the presenter for the
 * category list, and onGetIndexCategoryData maps the result's code to a loading-state callback. On
 * success it builds one CategoryFragment per category, skipping cids -1 and -2, and binds the
 * fragments to the ViewPager and their names to the TabLayout. The loading views wrap the
 * ViewPager and are set up in initView, and onGetIndexCategoryData does nothing unless
 * loadingService exists.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.FragmentAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.AliPresenter
import com.aldevio.taobaoke.widget.TabLayout
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@ContentView(R.layout.activity_ali)
class AliActivity : MvpActivity<IndexContract.IAliPresenter>(), IndexContract.IAliView {

    override fun createPresenter(): IndexContract.IAliPresenter {
        return AliPresenter(this)
    }

    override fun initView() {
        config { it.darkFont = true }

        TitleBar.setStatusColorS(findViewById(R.id.statusView), Color.WHITE)

        findViewById<ImageView>(R.id.backBtn).singleClick {
            finishWithAnimation()
        }

        findViewById<BLTextView>(R.id.searchBtn).singleClick {
            val intent = Intent(this, SearchRecordActivity::class.java)
            intent.putExtra("searchType", SearchRecordActivity.Companion.SearchType.Ali)
            startActivityWithAnimation(intent)
        }

        // Each placeholder gets its image here. The blank error texts are filled from result.msg
        // on each response, just before the matching callback is shown.
        configLoading(findViewById<ViewPager>(R.id.viewPager)) {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "暂无数据")

            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")

            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")

            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")

            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        mPresenter?.getIndexCategoryData()
    }

    override fun onGetIndexCategoryData(result: BaseResult<List<CategoryItem>>) {
        // The qualified super call runs the IAliView default implementation explicitly.
        super<IndexContract.IAliView>.onGetIndexCategoryData(result)

        loadingService?.let {
            // Ends the refresh animation, marking it as succeeded or failed by result.isSuccess.
            // Refresh is then re-enabled, so a failed load can be retried by pulling.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)
            when(result.code){
                BaseResult.SUCCESS_CODE ->{
                    // The success view is shown first and is replaced by the empty view further
                    // down if the list is null or empty.
                    it.showSuccess()

                    if (result.data != null){

                        val fragments : MutableList<Fragment> = mutableListOf()
                        val tabLists : MutableList<CategoryItem> = mutableListOf()

                        result.data!!.forEach {
                            // Example: cids [-1, 5, 7] give two fragments and two tabs, for 5 and
                            // 7, added in the same order so tab i matches page i.
                            if (it.cid != "-2" && it.cid != "-1"){
                                val bundle = bundleOf("categoryId" to it.cid)

                                // Creating the fragment by reflection requires CategoryFragment to
                                // have a public no-arg constructor. The category id reaches it
                                // only through arguments.
                                val fragment = CategoryFragment::class.java.newInstance()
                                fragment.arguments = bundle

                                fragments.add(fragment)
                                tabLists.add(it)
                            }
                        }

                        // Each successful load replaces the pager adapter with a new
                        // FragmentAdapter over new fragments.
                        findViewById<ViewPager>(R.id.viewPager).adapter = FragmentAdapter(supportFragmentManager, fragments)
                        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(tabLists.map { it.name }.toTypedArray(), findViewById(R.id.viewPager))
                    }

                    // After a successful response, including an empty one, pull-to-refresh is
                    // switched off. Only the other codes leave it enabled for a retry.
                    findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(false)

                    // This checks the unfiltered data, so a list holding only cids -1 and -2 is
                    // not empty and leaves the success view with no tabs.
                    if (result.data.isNullOrEmpty()){
                        it.showCallback(EmptyCallback::class.java)
                    }
                }

                BaseResult.FAILURE_CODE ->{
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }

                BaseResult.NETWORK_ERROR_CODE ->{
                    it.setNetworkErrorViewData(result.msg)
                    it.showCallback(NetworkErrorCallback::class.java)
                }

                BaseResult.SERVER_ERROR_CODE ->{
                    it.setServeErrorViewData(result.msg)
                    it.showCallback(ServerErrorCallback::class.java)
                }

                BaseResult.LOCAL_ERROR_CODE ->{
                    it.setLocalErrorViewData(result.msg)
                    it.showCallback(LocalErrorCallback::class.java)
                }

                // This code changes no loading view, so whatever was showing stays.
                BaseResult.NEED_LOGIN_CODE ->{

                }

                else ->{
                    // Any unrecognised code is handled like FAILURE_CODE and shows result.msg in
                    // the failure view.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }
}
