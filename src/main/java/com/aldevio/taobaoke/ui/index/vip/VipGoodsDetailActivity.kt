/*
 * Shows the detail page of one goods item and lets the user buy, share or collect it. The item id
 * comes from the launching intent, and initData sends it to the presenter; pull-to-refresh runs
 * initData again. The result comes back in onGetGoodsDetailData, which stores goodsItem, fills
 * five adapters across two recycler views, and switches the loading view by result code. Button
 * clicks read that stored goodsItem. Collect and uncollect go through the presenter, whose
 * callbacks flip isCollect and redraw the bottom buttons through bindData.
 */
package com.aldevio.taobaoke.ui.index.vip

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.GoodsDetailBannerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailDetailTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailImageContainerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailVipAndRebateRulesAdapter
import com.aldevio.taobaoke.adapter.VipGoodsDetailBasicInfoAdapter
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.VipContract
import com.aldevio.taobaoke.entity.BaseGoodsItem
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.vip.VipGoodsDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.ui.usual.WebActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.TextSpan
import com.raltevex.network.entity.BaseResult
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_goods_detail_vip.*

import java.io.Serializable
import java.math.BigDecimal

@ContentView(R.layout.activity_goods_detail_vip)
class VipGoodsDetailActivity : MvpActivity<VipContract.IVipGoodsDetailPresenter>(),
    VipContract.IVipGoodsDetailView {

    override fun createPresenter(): VipContract.IVipGoodsDetailPresenter = VipGoodsDetailPresenter(this)

    /**
     * Holds the last loaded item, and is null until a result arrives. It is overwritten by every
     * detail result, including failed ones, so the buttons in onClick act on whatever result.data
     * last held.
     */
    private var goodsItem: GoodsItem? = null
    /**
     * Is read once, on first use. It falls back to "0" when the intent is null or carries no
     * "goodsId" extra.
     */
    private val goodsId: String by lazy {
        intent?.getStringExtra("goodsId") ?: "0"
    }

    private val bannerAdapter: GoodsDetailBannerAdapter by lazy { GoodsDetailBannerAdapter() }
    private val basicInfoAdapter: VipGoodsDetailBasicInfoAdapter by lazy {
        VipGoodsDetailBasicInfoAdapter(
            this
        )
    }
    private val vipAndRebateRulesAdapter: GoodsDetailVipAndRebateRulesAdapter by lazy {
        GoodsDetailVipAndRebateRulesAdapter(this)
    }
    private val detailTitleAdapter: GoodsDetailDetailTitleAdapter by lazy { GoodsDetailDetailTitleAdapter() }
    private val imageContainerAdapter: GoodsDetailImageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }

    override fun initView() {

        config { darkFont = true }

        // Pushes the back button below the status bar by setting its top margin to the status bar
        // height plus 10dp converted to pixels. This assumes the button's layout params are
        // MarginLayoutParams; otherwise the cast throws.
        backBtn.apply {
            layoutParams =
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    val statusBarHeight =
                        DimenUtils.getStatusBarHeight(applicationContext)
                    topMargin =
                        statusBarHeight + DimenUtils.dip2px(applicationContext, 10f)
                }
        }.singleClick {
            finishWithAnimation()
        }

        // Every error state reuses the same no-data image except network errors. The failure,
        // local and server texts start empty and are replaced by result.msg in
        // onGetGoodsDetailData.
        configLoading(contentView) {
            setEmptyViewData(R.mipmap.ic_vip_goods_detail_non_data, "当前商品已下架哦～")
            setFailureViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setServeErrorViewData(R.mipmap.ic_vip_goods_detail_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }

        // The banner, basic info and VIP rules adapters go to the upper list, in this order. The
        // detail title and image adapters go to moreRecyclerView.
        recyclerView.attachAdapterForRecyclerView {
            listOf<BaseAdapter<*>>(bannerAdapter, basicInfoAdapter, vipAndRebateRulesAdapter)
        }

        moreRecyclerView.attachAdapterForRecyclerView {
            listOf<BaseAdapter<*>>(detailTitleAdapter, imageContainerAdapter)
        }

        srl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                initData()
            }
        })
    }

    /**
     * Runs super.initData first, then requests the detail for goodsId. Pull-to-refresh reaches the
     * presenter through this same path.
     */
    override fun initData() {
        super.initData()
        mPresenter?.getGoodsDetailData(goodsId)
    }

    /**
     * Dispatches on the clicked view's id. A null view or any other id does nothing.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.toIndexBtn -> {
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            }
            // Looks up the "url" key on linkArray and opens it in WebActivity. apply returns
            // linkArray itself, so the run branch fires only when goodsItem or linkArray is null;
            // a missing key shows the same toast from the else branch.
            R.id.buyNowBtn -> goodsItem?.linkArray?.apply {
                if (this.has("url")) {
                    val url = this.get("url").asString
                    WebActivity.openUrl(this@VipGoodsDetailActivity, url)
                } else {
                    toast("暂无商品跳转链接")
                }
            } ?: run { toast("暂无商品跳转链接") }
            R.id.shareBtn -> {
                goodsItem?.let { item ->
                    Intent(
                        this@VipGoodsDetailActivity,
                        GoodsShareActivity::class.java
                    ).apply {
                        putExtra(
                            "goodsShareType",
                            GoodsShareActivity.GoodsShareType.VipGoodsShare as Serializable
                        )
                        putExtra("tklOrGoodsId", item.goodsId)
                        putExtra("earnings", item.earnings)
                    }.let { this@VipGoodsDetailActivity.startActivityWithAnimation(it) }
                }
            }
            // Picks the request from the item's current isCollect flag. The flag itself only
            // changes later, in onCollectGoods or onUnCollectGoods, after the server answers.
            R.id.collectBtn -> {
                goodsItem?.apply {
                    if (this.isCollect) {
                        // 取消收藏
                        mPresenter?.unCollectGoods(this.goodsId)
                    } else {
                        // 收藏商品
                        mPresenter?.collectGoods(this)
                    }
                }
            }
        }
    }

    override fun onGetGoodsDetailData(result: BaseResult<GoodsItem>) {
        goodsItem = result.data
        // Nothing in this block runs when loadingService is null, including stopping the refresh.
        // Otherwise the refresh indicator is finished before the result code is checked, so it
        // stops on every code.
        loadingService?.apply {
            srl?.apply {
                finishRefresh(result.isSuccess)
                setEnableRefresh(true)
            }
            when (result.code) {
                BaseResult.SUCCESS_CODE -> {
                    showSuccess()
                    result.data?.apply {
                        // The source field is set on the item before it is handed to the adapters.
                        goodsSource = "6"
                        bannerAdapter.refresh(this.bannerList)
                        basicInfoAdapter.refresh(mutableListOf(this))
                        // Each one-element list makes its adapter render a single row. The "title"
                        // string is only a placeholder entry for the title adapter.
                        vipAndRebateRulesAdapter.refresh(listOf(this.showUpgradeVip))
                        detailTitleAdapter.refresh(mutableListOf("title"))
                        imageContainerAdapter.refresh(listOf(this.detailList))

                        // 收藏状态及底部按钮
                        this@VipGoodsDetailActivity.bindData(this)

                    }
                    // A success code with no data falls through to the empty view, after
                    // showSuccess has already run.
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
                // Leaves the loading view unchanged for this code.
                BaseResult.NEED_LOGIN_CODE -> {/*未登录或者登录失效*/
                }
                else -> {
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * Redraws only the bottom bar: the collect icon and selected state, then the two price labels.
     */
    private fun bindData(entity: GoodsItem) {
        val collectImageRes = if (entity.isCollect) {
            collectBtn.isSelected = true
            R.mipmap.ic_goods_detail_vip_collect_checked

        } else {
            collectBtn.isSelected = false
            R.mipmap.ic_goods_detail_collect_normal
        }
        val collectImageDrawable =
            ImageUtils.getDrawable(MyApp.getInstance(), collectImageRes)
        collectBtn.setCompoundDrawablesWithIntrinsicBounds(
            null, collectImageDrawable, null, null
        )

        entity.run {
            // 立即购买，领取优惠券购买：原价 - 券后价 + 赚
            val halfBuy = BigDecimal(originalPrice).subtract(BigDecimal(currentPrice))
            val buyProfit = StringFormatUtil.formatNumber(
                halfBuy.add(BigDecimal(earnings)).toString()
            )
            // The TextSpan makes the second line, starting at its first match, 12 size units and
            // bold.
            buyNowBtn.text = TextSpan("领券购买\n省 ¥${buyProfit}")
                .first("省 ¥${buyProfit}").size(12).bold()

            // 分享赚
            val shareProfit = StringFormatUtil.formatNumber(earnings)
            shareBtn.text = TextSpan("立即分享\n赚 ¥${shareProfit}")
                .first("赚 ¥${shareProfit}").size(12).bold()
        }
    }

    override fun onCollectGoods(result: BaseResult<BaseGoodsItem>) {
        toast(result.msg)
        if (result.isSuccess) {
            // isCollect is read here before it is set to true. The flag therefore becomes true
            // exactly when the item was not yet marked collected.
            SavedData.getInstance().needRefreshCollection = !this.goodsItem!!.isCollect
            this.goodsItem?.isCollect = true
            bindData(this.goodsItem!!)
        }
    }

    override fun onUnCollectGoods(result: BaseResult<String>) {
        toast(result.msg)
        if (result.isSuccess) {
            // This mirrors onCollectGoods: the flag is set only when the item was collected before
            // this call.
            SavedData.getInstance().needRefreshCollection = this.goodsItem!!.isCollect
            this.goodsItem?.isCollect = false
            bindData(this.goodsItem!!)
        }
    }

}
