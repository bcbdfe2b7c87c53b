/*
 * Shows the detail page for one goods id taken from the launching intent, loading it through the
 * presenter and spreading the result across two recycler views built from chained section
 * adapters. initData and pull-to-refresh both call getGoodsDetailData, and onGetGoodsDetailData
 * either fills the adapters and bottom buttons or switches the loading service to an empty or
 * error page chosen by result code. The share and coupon actions first record operateType and then
 * request the user info, so onGetMineInfo can start authorization when relationId is blank, or
 * else open the coupon link or the share screen. Collect and uncollect responses flip
 * goodsDetail.isCollect and rebind the bottom bar.
 */
package com.aldevio.taobaoke.ui.index

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsDetailBannerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailBasicInfoAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailCouponAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailDetailTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailGuessLoveAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailGuessLoveTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailImageContainerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailStoreInfoAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailVipAndRebateRulesAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.dialog.AliPermissionFailureDialog
import com.aldevio.taobaoke.dialog.JumpTaoBaoDialog
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.entity.UserInfoEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LoadingCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.index.GoodsDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.AlibcWebActivity
import com.aldevio.taobaoke.util.AlibcUtil
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.util.ToastUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import java.math.BigDecimal

@ContentView(R.layout.activity_goods_detail)
class GoodsDetailActivity : MvpActivity<IndexContract.IGoodsDetailPresenter>(), IndexContract.IGoodsDetailView {

    /**
     * Replaced on every detail response, including failed ones, so it can become null again after
     * a failure; every button handler checks it before acting.
     */
    private var goodsDetail: GoodsDetailItem? = null
    private val bannerAdapter by lazy { GoodsDetailBannerAdapter() }
    private val basicInfoAdapter by lazy { GoodsDetailBasicInfoAdapter(this) }
    /**
     * The coupon section's callback takes the same path as the bottom coupon button, so
     * operateType is set to getCouponBtn before the user info is requested.
     */
    private val couponInfoAdapter by lazy {
        GoodsDetailCouponAdapter(this) {
            toBuyBlock()
        }
    }
    private val vipAndRebateRulesAdapter by lazy { GoodsDetailVipAndRebateRulesAdapter(this) }
    private val storeInfoAdapter by lazy { GoodsDetailStoreInfoAdapter(this) }
    private val detailTitleAdapter by lazy { GoodsDetailDetailTitleAdapter() }
    private val imageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }
    private val guessLoveTitleAdapter by lazy { GoodsDetailGuessLoveTitleAdapter() }
    private val guessLoveAdapter by lazy { GoodsDetailGuessLoveAdapter(this) }

    override fun createPresenter(): IndexContract.IGoodsDetailPresenter = GoodsDetailPresenter(this)

    /**
     * Filled from the "goodsId" extra in initView and onNewIntent; a blank value closes the screen
     * before any request is made.
     */
    private var goodsId: String = ""

    // Id of the button that started the jump; decides what happens once the user info arrives
    private var operateType = R.id.shareBtn

    override fun initView() {
        config {
            it.darkFont = true
        }
        // The early return below skips all view setup, so nothing after it may assume the loading
        // service or adapters are attached.
        goodsId = intent?.getStringExtra("goodsId") ?: ""
        if (goodsId.isNullOrBlank()) {
            ToastUtils.shortToast("商品ID不正确")
            finishWithAnimation()
            return
        }
        findViewById<BLImageView>(R.id.backBtn).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Pushes the back button below the status bar: with a 72px status bar and 10dp at
                // density 3 (30px), the top margin becomes 102px. Assigning layoutParams back
                // makes the view apply the new margin.
                topMargin = DimenUtils.getStatusBarHeight(applicationContext) + DimenUtils.dip2px(applicationContext, 10f)
                layoutParams = this
            }
            singleClick {
                finishWithAnimation()
            }
        }
        // Wraps contentView so it can switch between loading, empty and error pages; the blank
        // texts set here are replaced with result.msg when a matching error code arrives.
        loadingService = Loading.default.register(findViewById<LinearLayout>(R.id.contentView)).apply {
            this?.setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "当前商品已下架哦～")
            this?.setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
            this?.setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            this?.setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
            this?.setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // List order is display order: banner, basic info, coupon, VIP and rebate rules, then
        // store info.
        findViewById<WrapHeightRecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            listOf(
                bannerAdapter,
                basicInfoAdapter,
                couponInfoAdapter,
                vipAndRebateRulesAdapter,
                storeInfoAdapter
            )
        }
        findViewById<WrapHeightRecyclerView>(R.id.moreRecyclerView).attachAdapterForRecyclerView {
            listOf(
                detailTitleAdapter,
                imageContainerAdapter,
                guessLoveTitleAdapter,
                guessLoveAdapter
            )
        }
        // Only sends the request; the spinner is stopped in onGetGoodsDetailData through
        // finishRefresh.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            mPresenter?.getGoodsDetailData(goodsId)
        }
    }


    override fun initData() {
        super.initData()
        mPresenter?.getGoodsDetailData(goodsId)
    }

    /**
     * Lets the same screen be reused for another goods id: it shows the loading page, scrolls back
     * to the top and reloads through initData.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        goodsId = intent?.getStringExtra("goodsId") ?: ""
        if (goodsId.isNullOrBlank()) {
            ToastUtils.shortToast("商品ID不正确")
            finishWithAnimation()
            return
        }
        loadingService?.showCallback(LoadingCallback::class.java)
        findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(View.FOCUS_UP)
        initData()
    }

    fun onClick(v: View?) {
        // A null view is ignored; ids not listed below do nothing.
        v ?: return
        when (v.id) {
            R.id.toIndexBtn -> {
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            }
            R.id.collectBtn -> {
                // Chooses uncollect or collect from the cached isCollect flag; before any detail
                // has loaded, only a toast is shown.
                goodsDetail?.apply {
                    if (isCollect) {
                        mPresenter?.unCollectGoods(goodsId)
                    } else {
                        mPresenter?.collectGoods(goodsId)
                    }
                } ?: toast("暂无商品信息")
            }
            R.id.shareBtn -> {
                operateType = R.id.shareBtn
                skipToTaoBao()
            }
            R.id.getCouponBtn -> {
                toBuyBlock()
            }
        }
    }

    /**
     * Requests the user info only when the goods has a non-blank goodsUrl; otherwise the tap does
     * nothing and no message is shown.
     */
    private fun skipToTaoBao() {
        goodsDetail?.goodsUrl?.apply {
            if (isNotBlank()) {
                mPresenter?.getMineInfo()
            }
        }
    }

    fun toBuyBlock() {
        // operateType must be set before the request, because onGetMineInfo reads it to choose
        // between the coupon jump and sharing.
        operateType = R.id.getCouponBtn
        skipToTaoBao()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any request code and result; the only request started here is code 1 from
        // onAliAuth.
        AlibcUtil.logout()
    }

    override fun onGetGoodsDetailData(result: BaseResult<GoodsDetailItem>) {
        goodsDetail = result.data
        loadingService?.apply {
            // Stops the pull-to-refresh spinner with the success flag for every result code and
            // keeps refresh enabled.
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.also {
                        bannerAdapter.refresh(it.bannerList)
                        basicInfoAdapter.refresh(mutableListOf(it))
                        couponInfoAdapter.refresh(mutableListOf(it))
                        vipAndRebateRulesAdapter.refresh(listOf(it.showUpgradeVip))
                        storeInfoAdapter.refresh(mutableListOf(it))
                        it.detailList.filter { i ->
                            !i.isNullOrBlank()
                        }.map { i ->
                            i.let { j ->
                                if (j.startsWith("http")) j else "http:${j}"
                            }
                        }.takeIf { list ->
                            list.isNotEmpty()
                        }?.also {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(listOf(it))
                        } ?: it.bannerList.takeIf { list ->
                            !list.isNullOrEmpty()
                        }?.also {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(listOf(it))
                        } ?: run {
                            detailTitleAdapter.refresh(mutableListOf())
                            imageContainerAdapter.refresh(mutableListOf())
                        }
                        // The guess-you-like title is shown only when similar goods exist, so an
                        // empty list does not leave a bare heading.
                        it.similarGoodsList.takeIf { list ->
                            !list.isNullOrEmpty()
                        }?.also {
                            guessLoveTitleAdapter.refresh(mutableListOf("title"))
                            guessLoveAdapter.refresh(it)
                        } ?: run {
                            guessLoveTitleAdapter.refresh(mutableListOf())
                            guessLoveAdapter.refresh(mutableListOf())
                        }
                        bindData(it)
                    }
                    // A success code with no data still ends on the empty page, even though
                    // showSuccess ran above.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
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

                // No page switch here, so whatever page was showing before stays in place.
                BaseResult.NEED_LOGIN_CODE -> {
                }

                else -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Rebuilds the bottom bar from the item; it is called again after collect changes so the icon
     * and selected state match isCollect.
     */
    private fun bindData(it: GoodsDetailItem) {
        if (it.isCollect) {
            findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = true
            ImageUtils.getDrawable(MyApp.instance, R.mipmap.ic_goods_detail_collect_checked)
        } else {
            findViewById<ResizeDrawableTextView>(R.id.collectBtn).isSelected = false
            ImageUtils.getDrawable(MyApp.instance, R.mipmap.ic_goods_detail_collect_normal)
        }.apply {
            findViewById<ResizeDrawableTextView>(R.id.collectBtn).setCompoundDrawablesWithIntrinsicBounds(
                null,
                this,
                null,
                null
            )
        }
        (it.couponMoney.toBigDecimalOrNull() ?: BigDecimal.ZERO).add(BigDecimal(it.earnings)).toString().let { s ->
            StringFormatUtil.formatNumber(s)
        }.also { str ->
            findViewById<BLTextView>(R.id.getCouponBtn).run {
                // The amount line sits on a second line, and size(12) and bold are chained onto
                // the span built for that line.
                text = TextSpan("领券购买\n省 ¥${str}").first("省 ¥${str}").size(12).bold()
            }
        }
        StringFormatUtil.formatNumber(it.earnings).also { str ->
            findViewById<BLTextView>(R.id.shareBtn).run {
                text = TextSpan("立即分享\n赚 ¥${str}").first("赚 ¥${str}").size(12).bold()
            }
        }
    }

    /**
     * Requires a successful result with data; otherwise the authorization failure toast is shown.
     */
    override fun onGetMineInfo(result: BaseResult<UserInfoEntity>) {
        if (result.isSuccess) {
            result.data?.apply {
                // A blank relationId means the account is not yet authorized: a successful
                // applyAuth requests aliAuth, and a failed one shows a dialog whose action retries
                // aliAuth.
                if (relationId.isNullOrBlank()) {
                    AlibcUtil.applyAuth(
                        {
                            mPresenter?.aliAuth()
                        },
                        {
                            AliPermissionFailureDialog(this@GoodsDetailActivity) {
                                mPresenter?.aliAuth()
                            }.setPopupGravity(Gravity.CENTER).showPopupWindow()
                        }
                    )
                } else {
                    if (operateType == R.id.getCouponBtn) {
                        JumpTaoBaoDialog(
                            this@GoodsDetailActivity,
                            goodsDetail?.earnings,
                            ""
                        ) {
                            // Runs when the dialog's action is taken and opens the coupon link
                            // through AlibcUtil.
                            AlibcUtil.openByUrl(this@GoodsDetailActivity, goodsDetail!!.couponUrl)
                        }.setPopupGravity(Gravity.CENTER).showPopupWindow()
                    } else {
                        // The share screen is given the tkl value as its "tklOrGoodsId" extra;
                        // without a tkl only a toast is shown.
                        goodsDetail?.tkl?.let { tkl ->
                            startActivityWithAnimation(Intent(this@GoodsDetailActivity, GoodsShareActivity::class.java).apply {
                                putExtra("goodsShareType", GoodsShareActivity.GoodsShareType.AliGoodsShare as Serializable)
                                putExtra("tklOrGoodsId", tkl)
                            })
                        } ?: toast("未获取到淘口令")
                    }
                }
            } ?: toast("获取授权信息失败")
        } else {
            toast("获取授权信息失败")
        }
    }

    override fun onAliAuth(result: BaseResult<String>) {
        if (result.isSuccess) {
            // Opens the returned URL in AlibcWebActivity with request code 1; onActivityResult
            // runs when that screen returns.
            startActivityForResultWithAnimation(Intent(this, AlibcWebActivity::class.java).apply {
                putExtra("url", result.data)
            }, 1)
        } else {
            toast(result.msg)
        }
    }

    override fun onCollectGoods(result: BaseResult<BaseGoodsItem>) {
        toast(result.msg)
        if (result.isSuccess) {
            // The collection list is flagged for refresh only if the item was not already
            // collected: isCollect false gives true. The local flag is then set and the bar
            // rebound.
            SavedData.instance.needRefreshCollection = !goodsDetail!!.isCollect
            goodsDetail?.isCollect = true
            bindData(goodsDetail!!)
        }
    }

    override fun onUnCollectGoods(result: BaseResult<String>) {
        toast(result.msg)
        if (result.isSuccess) {
            // Mirrors onCollectGoods: the refresh flag is true only when the item was collected
            // before, and isCollect is then cleared and the bar rebound.
            SavedData.instance.needRefreshCollection = goodsDetail!!.isCollect
            goodsDetail?.isCollect = false
            bindData(goodsDetail!!)
        }
    }
}
