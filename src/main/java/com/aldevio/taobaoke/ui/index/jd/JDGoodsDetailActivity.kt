/*
 * Shows the detail page for one JD goods item. It reads a goods id from the launching intent, asks
 * the presenter for that item, and spreads the result over two stacked recycler views of section
 * adapters and a bottom button bar. goodsDetailItem is the shared state that the click handlers,
 * toJD and the collection callbacks all read. onNewIntent reuses the same instance for another id
 * by resetting the scroll position and loading state. The coupon link opens through the Kepler web
 * view service, which reports its outcome back through onStatus.
 */
package com.aldevio.taobaoke.ui.index.jd

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsDetailBannerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailBasicInfoAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailCouponAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailDetailTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailGuessLoveAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailGuessLoveTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailImageContainerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailVipAndRebateRulesAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.JDIndexContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.jd.JDGoodsDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.util.ToastUtils
import com.aldevio.taobaoke.widget.TextSpan
import com.raltevex.network.entity.BaseResult
import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.login.KeplerApiManager
import com.kepler.jd.sdk.bean.KeplerAttachParameter

import kotlinx.android.synthetic.main.activity_goods_detail.*

import java.io.Serializable
import java.math.BigDecimal

/**
 * 京东商品详情
 */
@ContentView(R.layout.activity_goods_detail)
class JDGoodsDetailActivity : MvpActivity<JDIndexContract.IJDGoodsDetailPresenter>(), JDIndexContract.IJDGoodsDetailView, OpenAppAction {

    /**
     * The presenter gets this view and answers through onGetGoodsDetailData, onCollectGoods and
     * onUnCollectGoods.
     */
    override fun createPresenter(): JDIndexContract.IJDGoodsDetailPresenter = JDGoodsDetailPresenter(this)

    /**
     * Holds the last item the presenter delivered. It is overwritten on every detail result, even
     * a failed one whose data is null, and the buttons then toast that no goods info is available.
     */
    private var goodsDetailItem: GoodsDetailItem? = null

    private val bannerAdapter by lazy { GoodsDetailBannerAdapter() }
    private val basicInfoAdapter by lazy { GoodsDetailBasicInfoAdapter(this) }
    /**
     * The coupon row gets toJD as its callback, so tapping it opens the same link as getCouponBtn.
     */
    private val couponInfoAdapter by lazy { GoodsDetailCouponAdapter(this)  { toJD()} }
    private val vipAndRebateRulesAdapter by lazy { GoodsDetailVipAndRebateRulesAdapter(this) }
    private val detailTitleAdapter by lazy { GoodsDetailDetailTitleAdapter() }
    private val imageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }
    private val guessLoveTitleAdapter by lazy { GoodsDetailGuessLoveTitleAdapter() }
    private val guessLoveAdapter by lazy { GoodsDetailGuessLoveAdapter(this) }
    /**
     * Stays empty until initView or onNewIntent reads the "goodsId" extra.
     */
    private var goodsId: String = ""

    override fun initView() {
        this.config {
            it.darkFont = true
        }
        // A missing intent and a missing extra both become an empty string, which the blank check
        // below catches.
        goodsId = intent?.getStringExtra("goodsId") ?: ""
        if (goodsId.isBlank()) {
            ToastUtils.shortToast("商品ID不正确")
            finishWithAnimation()
            return
        }

        // Pushes the back button below the status bar. The top margin is the status bar height
        // plus 10dp converted to pixels, so a 72px bar with dip2px returning 30 gives a margin of
        // 102px.
        backBtn.also {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            val statusHeight = DimenUtils.getStatusBarHeight(applicationContext)
            params.topMargin = statusHeight + DimenUtils.dip2px(applicationContext, 10f)
            it.layoutParams = params
        }
        backBtn.singleClick { finishWithAnimation() }
        // The error views get only images and empty text here. onGetGoodsDetailData later fills in
        // result.msg for the matching error view.
        contentView.configLoading {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "当前商品已下架哦～")
            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        recyclerView.attachAdapterForRecyclerView {
            listOf(bannerAdapter, basicInfoAdapter, couponInfoAdapter, vipAndRebateRulesAdapter)
        }

        moreRecyclerView.attachAdapterForRecyclerView {
            listOf(detailTitleAdapter, imageContainerAdapter, guessLoveTitleAdapter, guessLoveAdapter)
        }

        // Pull to refresh reloads the same goodsId. The indicator is finished and re-enabled in
        // onGetGoodsDetailData.
        srl.setOnRefreshListener {
            mPresenter?.getGoodsDetailData(goodsId)
        }
    }

    override fun initData() {
        super.initData()
        // Requests the detail for the goodsId that initView or onNewIntent set.
        mPresenter?.getGoodsDetailData(goodsId)
    }

    /**
     * Handles a new intent for a different item. A blank id closes the screen. Otherwise it shows
     * loading, scrolls back to the top and reloads.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goodsId = intent?.getStringExtra("goodsId") ?: ""
        if (goodsId.isBlank()) {
            ToastUtils.shortToast("商品ID不正确")
            finishWithAnimation()
            return
        }
        loadingService?.showCallback(LoadingCallback::class.java)
        nestedScrollView.fullScroll(View.FOCUS_UP)
        initData()
    }

    /**
     * Dispatches bottom bar clicks by view id. Ids not listed here do nothing.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.getCouponBtn -> {
                toJD()
            }
            R.id.collectBtn -> {
                // The local copy lets the mutable field smart-cast to non-null.
                val item = goodsDetailItem
                if (item != null) {
                    // The current isCollect value decides which way to toggle. The presenter's
                    // answer updates the flag in onCollectGoods or onUnCollectGoods.
                    if (item.isCollect) {
                        mPresenter?.unCollectGoods(item.goodsId)
                    } else {
                        mPresenter?.collectGoods(item)
                    }
                } else {
                    toast("暂无商品信息")
                }
            }
            R.id.shareBtn -> {
                val item = goodsDetailItem
                if (item != null) {
                    val intent = Intent(this@JDGoodsDetailActivity, GoodsShareActivity::class.java)
                    // The cast to Serializable selects the Serializable overload of putExtra.
                    intent.putExtra("goodsShareType", GoodsShareActivity.GoodsShareType.JDGoodsShare as Serializable)
                    intent.putExtra("tklOrGoodsId", item.goodsId)
                    startActivityWithAnimation(intent)
                } else {
                    toast("暂无商品信息")
                }
            }
            R.id.toIndexBtn -> {
                // Opens MainActivity with a slide-from-left transition and leaves this screen on
                // the back stack.
                startActivity(Intent(this@JDGoodsDetailActivity, MainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            }
        }
    }

    /**
     * Opens couponUrl through Kepler, passing this activity as the listener so the outcome arrives
     * in onStatus. A null or empty url only shows a toast.
     */
    fun toJD() {
        val url = goodsDetailItem?.couponUrl
        if (url.isNullOrEmpty()) {
            toast("跳转链接为空")
            return
        }
        KeplerApiManager.getWebViewService().openAppWebViewPage(this@JDGoodsDetailActivity, url, KeplerAttachParameter(), this@JDGoodsDetailActivity)
    }

    override fun onStatus(status: Int, toUrl: String) {
        // Statuses -1100, 2 and 4 only show a toast, and 0 and 1 do nothing. Status 3 hands toUrl
        // to any app that handles ACTION_VIEW. Any other value is ignored.
        when (status) {
            -1100 -> {
                toast("网络异常")
            }
            0, 1 -> {
            }
            2 -> {
                toast("协议错误")
            }
            3 -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri = Uri.parse(toUrl)
                intent.data = uri
                this@JDGoodsDetailActivity.startActivityWithAnimation(intent)
            }
            4 -> {
                toast("不在白名单")
            }
        }

    }

    override fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>) {
        goodsDetailItem = result.data

        // If loadingService is null, nothing is bound or shown, though goodsDetailItem has already
        // been replaced.
        loadingService?.let {
            // The refresh indicator finishes with the success flag, and pull to refresh is
            // re-enabled whatever the code.
            srl?.finishRefresh(result.isSuccess())
            srl?.setEnableRefresh(true)
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    it.showSuccess()

                    result.data?.let { entity ->
                        bannerAdapter.refresh(entity.bannerList)
                        // The basic info and coupon sections each take a one-element list holding
                        // the whole item.
                        basicInfoAdapter.refresh(mutableListOf(entity))
                        // The coupon row is filled only when couponMoney parses to a non-zero
                        // number. Blank or unparsable values count as zero and clear the row.
                        if ((entity.couponMoney.toFloatOrNull() ?: 0f) != 0f) {
                            couponInfoAdapter.refresh(mutableListOf(entity))
                        } else {
                            couponInfoAdapter.refresh(mutableListOf())
                        }
                        // The rules section gets only the showUpgradeVip flag as its single row.
                        vipAndRebateRulesAdapter.refresh(listOf(entity.showUpgradeVip))
                        // The detail title row is shown either way. When detailList is null or
                        // empty, the image section falls back to the banner images.
                        if (!entity.detailList.isNullOrEmpty()) {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(listOf(entity.detailList))
                        } else {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(listOf(entity.bannerList))
                        }
                        // Without similar goods, both the title and the list of the guess-love
                        // section are cleared.
                        if (!entity.similarGoodsList.isNullOrEmpty()) {
                            guessLoveTitleAdapter.refresh(mutableListOf("title"))
                            guessLoveAdapter.refresh(result.data?.similarGoodsList)
                        } else {
                            guessLoveTitleAdapter.refresh(mutableListOf())
                            guessLoveAdapter.refresh(mutableListOf())
                        }

                        bindData(entity)
                    }

                    // 处理数据为空
                    if (result.data.isNull()) {
                        it.showCallback(EmptyCallback::class.java)
                    }
                }
                BaseResult.NEED_LOGIN_CODE -> {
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
                else -> {
                    // Unknown codes are shown the same way as FAILURE_CODE.
                    it.setFailureViewData(result.msg)
                    it.showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Redraws the collect button state and the two bottom buttons. It runs after each detail load
     * and after each successful collect or uncollect.
     */
    private fun bindData(entity: GoodsDetailItem) {
        val drawableId: Int = if (entity.isCollect) {
            collectBtn.isSelected = true
            R.mipmap.ic_goods_detail_collect_checked
        } else {
            collectBtn.isSelected = false
            R.mipmap.ic_goods_detail_collect_normal
        }
        collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, ImageUtils.getDrawable(MyApp.getInstance(), drawableId), null, null)

        // The saving shown is couponMoney plus earnings, with an unparsable couponMoney counted as
        // zero. For example, "5" plus "2.5" gives "7.5".
        val price = (entity.couponMoney.toBigDecimalOrNull() ?: BigDecimal.ZERO).add(BigDecimal(entity.earnings)).toString()
        val couponMoneyStr = StringFormatUtil.formatNumber(price)
        // TextSpan styles only the second line at size 12 and bold.
        getCouponBtn.text = TextSpan("领券购买\n省 ¥${couponMoneyStr}").first("省 ¥$couponMoneyStr").size(12).bold()
        val earnings = StringFormatUtil.formatNumber(entity.earnings)
        shareBtn.text = TextSpan("立即分享\n赚 ¥$earnings").first("赚 ¥$earnings").size(12).bold()
    }

    override fun onCollectGoods(result: BaseResult<BaseGoodsItem>) {
        toast(result.msg)
        if (result.isSuccess()) {
            // The refresh flag becomes true only if the item was not collected before this
            // success.
            SavedData.getInstance().needRefreshCollection = !(goodsDetailItem!!.isCollect)
            goodsDetailItem?.isCollect = true
            bindData(goodsDetailItem!!)
        }
    }

    override fun onUnCollectGoods(result: BaseResult<String>) {
        toast(result.msg)
        if (result.isSuccess()) {

            // The refresh flag becomes true only if the item was collected before this success.
            SavedData.getInstance().needRefreshCollection = goodsDetailItem!!.isCollect
            goodsDetailItem?.isCollect = false
            bindData(goodsDetailItem!!)
        }
    }
}
