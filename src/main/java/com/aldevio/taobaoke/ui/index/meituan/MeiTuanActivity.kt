/*
 * Shows a screen that fetches a takeout coupon link through the presenter and opens it in a web
 * page when the order button is tapped. initView wires the click handlers, the loading-state views
 * and pull-to-refresh. initData and each refresh ask the presenter for the link, which arrives in
 * onGetTakeOutCouponUrl. The link is kept in the button's tag, so a tap before a successful load
 * finds no link and shows a toast instead.
 */
package com.aldevio.taobaoke.ui.index.meituan

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.MeiTuanPresenter
import com.aldevio.taobaoke.ui.usual.MeiTuanWebActivity
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_meituan.*

@ContentView(R.layout.activity_meituan)
class MeiTuanActivity : MvpActivity<IndexContract.IMeiTuanPresenter>(), IndexContract.IMeiTuanView {
    // The presenter gets this activity as its view, so its results come back through
    // onGetTakeOutCouponUrl and onDoTask.
    override fun createPresenter(): IndexContract.IMeiTuanPresenter {
        return MeiTuanPresenter(this)
    }

    override fun initView() {
        config {
            it.darkFont = true
        }
        TitleBar.getTitleBar(this, "美团外卖红包").setStatusColor()
        leftImage.singleClick { finishWithAnimation() }
        meituanOrder.singleClick {
            // The tag holds whatever the last successful fetch stored; the safe cast yields null
            // when nothing was stored or the value is not a String.
            var url = meituanOrder.tag as? String
            if (url == null) {
                toast("跳转链接不存在，请尝试下拉刷新获取")
                return@singleClick
            }
            // A task report is sent only when the saved task equals "gift", with a parameter keyed
            // by that task name set to true; the web page opens either way.
            if (SavedData.getInstance().task == "gift") {
                val parameters = HttpRequest()
                parameters.put(SavedData.getInstance().task.toString(), true)
                mPresenter?.doTask(parameters)
            }
            MeiTuanWebActivity.openUrl(this, url)
        }

        // Each error state starts with an empty message, which onGetTakeOutCouponUrl replaces with
        // the server's message before showing it.
        configLoading(contentView) {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有优惠券哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // Pull-to-refresh reruns the same fetch as the first load.
        srl.setOnRefreshListener {
            initData()
        }
    }


    override fun initData() {
        super.initData()
        mPresenter?.getTakeOutCouponUrl()
    }


    override fun onGetTakeOutCouponUrl(result: BaseResult<String>) {
        // When loadingService is null, neither the refresh control nor any state view is updated.
        loadingService?.let {
            srl?.run {
                // Ends the refresh animation with the request's success flag and keeps refreshing
                // enabled.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    // The content is shown and the link stored first; a null link then swaps in
                    // the empty view, and a later tap shows the toast.
                    it.showSuccess()
                    meituanOrder.tag = result.data
                    if (result.data.isNull) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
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
                BaseResult.NEED_LOGIN_CODE -> {

                }
                else -> {
                    // Any code not matched above falls back to the failure view with the server's
                    // message.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    override fun onDoTask(result: BaseResult<Any>) {

    }
}
