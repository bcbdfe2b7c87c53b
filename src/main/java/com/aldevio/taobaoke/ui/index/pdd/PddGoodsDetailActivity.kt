/*
 * Loads one Pdd goods item by the ID from the launching intent and shows it through six list
 * adapters split over two recycler views, with bottom buttons to buy, share, collect and return
 * home. initView wires up the views and pull-to-refresh, and initData asks the presenter for the
 * detail. onGetGoodsDetailData receives the result, stores it in goodsDetailItem and switches the
 * loading state by result code. The button handlers and the collect callbacks all read that stored
 * item, so they only act after a load has delivered data. The collect and uncollect results flip
 * isCollect and redraw the buttons through bindData.
 */
package com.aldevio.taobaoke.ui.index.pdd

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsDetailBannerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailBasicInfoAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailCouponAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailDetailTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailImageContainerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailVipAndRebateRulesAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.PddIndexContract.IPddGoodsDetailPresenter
import com.aldevio.taobaoke.contract.PddIndexContract.IPddGoodsDetailView
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.pdd.PddGoodsDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.WebActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.util.ToastUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView
import com.blankj.utilcode.util.LogUtils
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal

/**
 * Describe Pdd商品详情页面
 */
@ContentView(R.layout.activity_goods_detail)
class PddGoodsDetailActivity : MvpActivity<IPddGoodsDetailPresenter>(), IPddGoodsDetailView {

    /**
     * 商品ID
     */
    private val goodsId by lazy {
        (intent?.getStringExtra("goodsId") ?: "").apply {
            // The check runs on the first read, which happens in initData. A missing extra becomes
            // an empty string, which shows a toast and finishes the screen, but the empty ID is
            // still returned to the caller.
            if (isBlank()) {
                ToastUtils.shortToast("商品ID不正确")
                finishWithAnimation()
            }
        }
    }

    /**
     * 商品详情数据类
     */
    private var goodsDetailItem: GoodsDetailItem? = null

    /**
     * banner适配器
     */
    private val bannerAdapter by lazy { GoodsDetailBannerAdapter() }

    /**
     * 商品基础信息适配器
     */
    private val basicInfoAdapter by lazy { GoodsDetailBasicInfoAdapter(this) }

    /**
     * 优惠卷信息适配器
     */
    private val couponInfoAdapter by lazy { GoodsDetailCouponAdapter(this, ::toPddGoodsDetail) }

    /**
     * 会员省规则信息适配器
     */
    private val vipAndRebateRulesAdapter by lazy { GoodsDetailVipAndRebateRulesAdapter(this) }

    /**
     * 商品详情标题适配器
     */
    private val detailTitleAdapter by lazy { GoodsDetailDetailTitleAdapter() }

    /**
     * 商品图片容器适配器
     */
    private val imageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }

    /**
     * The MvpActivity base calls this to build mPresenter. The presenter reports back through the
     * IPddGoodsDetailView callbacks implemented below.
     */
    override fun createPresenter(): IPddGoodsDetailPresenter {
        return PddGoodsDetailPresenter(this)
    }

    /**
     * Sets up the views only; the data request is made in initData.
     */
    override fun initView() {
        config { it.darkFont = true }
        findViewById<BLImageView>(R.id.backBtn).apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            val statusBarHeight = DimenUtils.getStatusBarHeight(applicationContext)
            // The back button is pushed below the status bar. For example, a 24px status bar plus
            // 10dp at density 3 (30px) gives a 54px top margin.
            params.topMargin = statusBarHeight + DimenUtils.dip2px(applicationContext, 10F)
            layoutParams = params
        }.singleClick {
            finishWithAnimation()
        }
        // Sets the image and text for each loading state on contentView. Only the empty state gets
        // fixed text; the failure and error texts start blank and are filled with result.msg in
        // onGetGoodsDetailData.
        configLoading(findViewById<LinearLayout>(R.id.contentView)) {
            setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "当前商品已下架哦～")
            setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // The list order sets the on-screen order: banner, basic info, coupon, then member and
        // rebate rules.
        findViewById<WrapHeightRecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            listOf(
                bannerAdapter,
                basicInfoAdapter,
                couponInfoAdapter,
                vipAndRebateRulesAdapter
            )
        }
        // The detail title and images go in a separate recycler below the main one.
        findViewById<WrapHeightRecyclerView>(R.id.moreRecyclerView).attachAdapterForRecyclerView {
            listOf(
                detailTitleAdapter,
                imageContainerAdapter
            )
        }
        // Pull-to-refresh just repeats the request; the indicator is closed in
        // onGetGoodsDetailData.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // mPresenter is nullable, so nothing is requested if the presenter was not created.
        mPresenter?.getGoodsDetailData(goodsId)
    }

    /**
     * Handles the four bottom buttons by view ID; any other ID, or a null view, does nothing.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.getCouponBtn -> { //立即购买
                toPddGoodsDetail()
            }
            R.id.shareBtn -> { //立即分享
                // Sharing passes only the goods ID but still requires a loaded item; without one
                // it shows a toast instead.
                goodsDetailItem?.also {
                    val intent = Intent(this, GoodsShareActivity::class.java).apply {
                        putExtra("goodsShareType", GoodsShareActivity.GoodsShareType.PddGoodsShare)
                        putExtra("tklOrGoodsId", goodsId)
                    }
                    startActivityWithAnimation(intent)
                } ?: toast("暂无商品信息")
            }
            R.id.toIndexBtn -> { //回到首页
                // Opens MainActivity with a slide-from-left animation and does not finish this
                // screen.
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            }
            R.id.collectBtn -> { //收藏商品
                // The choice follows the locally stored isCollect flag. Uncollect sends only the
                // ID, while collect sends the whole item. Results come back in onCollectGoods or
                // onUnCollectGoods.
                goodsDetailItem?.apply {
                    if (isCollect) { //取消商品收藏
                        mPresenter?.unCollectGoods(goodsId)
                    } else { //收藏商品
                        mPresenter?.collectGoods(this)
                    }
                } ?: toast("暂无商品信息")
            }
        }
    }

    /**
     * 跳转至拼多多商品详情页面
     */
    private fun toPddGoodsDetail() {
        // This is also handed to the coupon adapter as a callback, so the coupon row and the buy
        // button open the same couponUrl in WebActivity.
        goodsDetailItem?.apply {
            LogUtils.e(couponUrl)
            WebActivity.openUrl(this@PddGoodsDetailActivity, couponUrl)
        } ?: toast("没有获取商品详细信息")
    }

    override fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>) {
        // Assigned before the code is checked, so a result that carries no data leaves later
        // clicks without an item.
        goodsDetailItem = result.data

        // All UI updates run only when the base class has provided loadingService.
        loadingService?.apply {
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                // Stops the refresh animation, marking it as succeeded or failed from
                // result.isSuccess.
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> { //请求成功
                    showSuccess()
                    result.data?.apply {
                        // The coupon row shows only when both times are present and nonzero and
                        // the coupon amount parses to a nonzero value. For example, couponMoney
                        // "0", "" or "abc" all count as 0 and hide the row.
                        if (!startTime.isNull() && !endTime.isNull() && startTime?.timeStamp != 0L && endTime?.timeStamp != 0L && (couponMoney.toFloatOrNull() ?: 0F) != 0F) {
                            couponInfoAdapter.refresh(mutableListOf(this))
                        } else {
                            couponInfoAdapter.refresh(mutableListOf())
                        }
                        // The banner list is passed as it stands, even when null.
                        bannerAdapter.refresh(result.data?.bannerList)
                        basicInfoAdapter.refresh(mutableListOf(this))
                        // The rules adapter gets a one-element list holding the showUpgradeVip
                        // value.
                        vipAndRebateRulesAdapter.refresh(listOf(showUpgradeVip))

                        // The title row is a single placeholder string, and the image adapter gets
                        // the whole detailList as one item. Both rows are hidden together when
                        // detailList is null or empty.
                        if (!result.data?.detailList.isNullOrEmpty()) {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(listOf(detailList))
                        } else {
                            detailTitleAdapter.refresh(mutableListOf())
                            imageContainerAdapter.refresh(mutableListOf())
                        }

                        bindData(this)
                    }

                    // A successful result with null data shows the empty state instead of content.
                    if (result.data.isNull()) showCallback(EmptyCallback::class.java)
                }
                BaseResult.FAILURE_CODE -> { //请求失败
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
                BaseResult.NETWORK_ERROR_CODE -> { //网络问题
                    setNetworkErrorViewData(result.msg)
                    showCallback(NetworkErrorCallback::class.java)
                }
                BaseResult.SERVER_ERROR_CODE -> { //服务器异常
                    setServeErrorViewData(result.msg)
                    showCallback(ServerErrorCallback::class.java)
                }
                BaseResult.LOCAL_ERROR_CODE -> { //本地异常
                    setLocalErrorViewData(result.msg)
                    showCallback(LocalErrorCallback::class.java)
                }
                BaseResult.NEED_LOGIN_CODE -> { //需要登陆

                }
                else -> {
                    // Any unrecognised code is handled like a failure, using the server message.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Redraws the collect button and both earning buttons from the item. It runs after each
     * successful load and after each collect or uncollect success.
     */
    private fun bindData(entity: GoodsDetailItem) {
        val drawable = if (entity.isCollect) {
            // The selected state and the top drawable both follow isCollect, so they always change
            // together.
            findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = true
            ImageUtils.getDrawable(MyApp.instance, R.mipmap.ic_goods_detail_collect_checked)
        } else {
            findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = false
            ImageUtils.getDrawable(MyApp.instance, R.mipmap.ic_goods_detail_collect_normal)
        }
        findViewById<ResizeDrawableTextView>(R.id.collectBtn).setCompoundDrawablesWithIntrinsicBounds(
            null,
            drawable,
            null,
            null
        )

        // Earnings must be numeric or BigDecimal throws; a blank or non-numeric coupon counts as 0.
        // For example, coupon "5" plus earnings "1.2" gives "6.2" before formatting.
        val couponMoney = entity.couponMoney.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val earnings = BigDecimal(entity.earnings)
        val getCouponEarn = StringFormatUtil.formatNumber(couponMoney.add(earnings).toString())
        findViewById<BLTextView>(R.id.getCouponBtn).apply {
            // Only the second line, the saving amount, is styled at size 12 and bold.
            text = TextSpan("领券购买\n省 ¥$getCouponEarn")
                .first("省 ¥$getCouponEarn")
                .size(12)
                .bold()
        }

        // The share button shows the earnings alone, without the coupon amount added.
        val shareEarn = StringFormatUtil.formatNumber(entity.earnings)
        findViewById<BLTextView>(R.id.shareBtn).apply {
            text = TextSpan("立即分享\n赚 ¥$shareEarn")
                .first("赚 ¥$shareEarn")
                .size(12)
                .bold()
        }
    }

    override fun onCollectGoods(result: BaseResult<BaseGoodsItem>) {
        toast(result.msg)
        if (result.isSuccess) {
            // The flag is computed before isCollect is overwritten, so it is true only if the item
            // was not already collected. Collecting an item that was already collected sets it to
            // false.
            SavedData.getInstance().needRefreshCollection = !goodsDetailItem!!.isCollect
            goodsDetailItem!!.also {
                it.isCollect = true
                bindData(it)
            }
        }
    }

    override fun onUnCollectGoods(result: BaseResult<String>) {
        toast(result.msg)
        if (result.isSuccess) {
            // This mirrors onCollectGoods: the flag is true only if the item was collected before
            // this uncollect.
            SavedData.getInstance().needRefreshCollection = goodsDetailItem!!.isCollect
            goodsDetailItem!!.also {
                it.isCollect = false
                bindData(it)
            }
        }
    }

}
