/*
 * Shows the detail page for one exchangeable goods item, identified by the "goodsId" intent extra.
 * initView wires the views and dialogs, and initData asks the presenter for the detail. The
 * presenter calls back onGetExchangeGoodsDetail, which switches the loading state and fills four
 * adapters split over two lists. basicInfoAdapter is the shared state: its first data item is the
 * loaded entity, and its exchangeMode picks coin exchange (1) or purchase. bottomBindData redraws
 * the bottom bar from that state, and the spec dialog turns the chosen spec and quantity into an
 * order for ConfirmOrderActivity.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ExchangeGoodsDetailBasicInfoAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailBannerAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailDetailTitleAdapter
import com.aldevio.taobaoke.adapter.GoodsDetailImageContainerAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.dialog.ModeOfExchangeDialog
import com.aldevio.taobaoke.dialog.SpecDialog
import com.aldevio.taobaoke.entity.ExchangeGoodsDetailEntity
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.SpecEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback
import com.aldevio.taobaoke.presenter.life.ExchangeGoodsDetailPresenter
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.ui.main.MainActivity
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.SavedData
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.util.ToastUtils
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView
import com.bumptech.glide.Glide
import com.raltevex.network.entity.BaseResult
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.Serializable

/**
 * 功能介绍：商品详情
 */
@ContentView(R.layout.activity_exchange_goods_detail)
class ExchangeGoodsDetailActivity : MvpActivity<LifeContract.IExchangeGoodsDetailPresenter>(), LifeContract.IExchangeGoodsDetailView {

    /**
     * The banner and basic-info adapters feed the upper list, and the title and image adapters
     * feed the lower one. All four are created lazily, on first use.
     */
    private val bannerAdapter: GoodsDetailBannerAdapter by lazy { GoodsDetailBannerAdapter() }
    private val detailTitleAdapter: GoodsDetailDetailTitleAdapter by lazy { GoodsDetailDetailTitleAdapter() }
    private val imageContainerAdapter: GoodsDetailImageContainerAdapter by lazy { GoodsDetailImageContainerAdapter() }
    /**
     * After a successful load, data[0] is the ExchangeGoodsDetailEntity. The exchange button, the
     * mode dialog and bottomBindData all read it from here, together with exchangeMode.
     */
    val basicInfoAdapter: ExchangeGoodsDetailBasicInfoAdapter by lazy { ExchangeGoodsDetailBasicInfoAdapter() }

    /**
     * Being lazy, this check runs once, on first access; in the shown code that is initData. A
     * missing or blank extra shows a toast and starts finishing the screen, but the value still
     * resolves to the id or an empty string.
     */
    private val goodsId: String by lazy {
        val id = intent?.getStringExtra("goodsId")
        if (id.isNullOrBlank()) {
            ToastUtils.shortToast("商品ID不正确")
            finishWithAnimation()
        }
        id ?: ""
    }

    override fun createPresenter(): LifeContract.IExchangeGoodsDetailPresenter = ExchangeGoodsDetailPresenter(this)

    override fun initView() {

        config { it.darkFont = true }

        // The back button's top margin is the status bar height plus 10dp. For example, a 24px
        // status bar at density 3 gives 24 + 30 = 54px, so the button clears the status bar.
        val statusBarHeight = DimenUtils.getStatusBarHeight(this) + DimenUtils.dip2px(this, 10f)
        val backBtn = findViewById<BLImageView>(R.id.backBtn)
        val layoutParams = backBtn.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        findViewById<BLImageView>(R.id.backBtn).layoutParams = layoutParams

        findViewById<BLImageView>(R.id.backBtn).singleClick {
            finishWithAnimation()
        }

        // register may give null; then every loading-state change in onGetExchangeGoodsDetail is
        // skipped, because that code runs inside loadingService?.run. Each state gets its image
        // here. Only the empty state gets a fixed message; the error messages are set from the
        // result later.
        loadingService = Loading.default.register(findViewById<LinearLayout>(R.id.contentView))
                ?.apply {
                    setEmptyViewData(R.mipmap.ic_goods_detail_non_data, "当前商品已下架哦～")
                    setFailureViewData(R.mipmap.ic_goods_detail_non_data, "")
                    setLocalErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
                    setServeErrorViewData(R.mipmap.ic_goods_detail_non_data, "")
                    setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
                }

        findViewById<BLTextView>(R.id.exchangeBtn).singleClick {

            // Does nothing until an entity with at least one spec is loaded, because both the coin
            // check and the dialog index into spec.
            val entity = basicInfoAdapter.data.getOrNull(0) as? ExchangeGoodsDetailEntity ?: return@singleClick
            if (entity.spec.isNullOrEmpty()) return@singleClick

            //兑换模式下金币不足,跳转到主界面
            if (basicInfoAdapter.exchangeMode == 1 && SavedData.getInstance().coin
                    < (entity.spec[0] as SpecEntity).coin) {
                // Only spec[0] is checked, the same spec bottomBindData uses for the "金币不足" label,
                // so the button text and this redirect agree.
                jumpActivity(MainActivity::class.java)
                return@singleClick
            }

            // The dialog reports the chosen spec index and quantity. The index is applied to
            // the spec list of the same adapter entity passed in here.
            SpecDialog(this, basicInfoAdapter.exchangeMode, entity) { index, quantity ->

                val exchangeGoods = ExchangeGoodsEntity()
                // Coin, price, specId and description come from the spec the user picked by index,
                // not from spec[0], so the order carries the selected spec's values.
                exchangeGoods.goodsId = entity.goodsId
                exchangeGoods.goodsImage = entity.goodsImage[0]
                exchangeGoods.specId = (entity.spec[index] as SpecEntity).specId
                exchangeGoods.specDesc = (entity.spec[index] as SpecEntity).describe
                exchangeGoods.quantity = quantity
                exchangeGoods.goodsName = entity.goodsName
                exchangeGoods.coin = (entity.spec[index] as SpecEntity).coin
                exchangeGoods.currentPrice = (entity.spec[index] as SpecEntity).currentPrice

                // The order travels as a Serializable under "goods", and the current exchangeMode
                // under "mode", so the confirm screen opens in the same mode.
                val intent = Intent(this@ExchangeGoodsDetailActivity, ConfirmOrderActivity::class.java)
                intent.putExtra("goods", exchangeGoods as Serializable)
                intent.putExtra("mode", basicInfoAdapter.exchangeMode)
                this@ExchangeGoodsDetailActivity.startActivityWithAnimation(intent)

            }.showPopupWindow()

        }

        // Any child click in the basic-info rows opens the mode dialog. Picking the current mode
        // does nothing. Another mode is stored on the adapter, and only the bottom bar is redrawn
        // from data[0].
        basicInfoAdapter.setOnItemChildClickListener { adapter, view, position ->

            ModeOfExchangeDialog(this, basicInfoAdapter.exchangeMode) {
                if (it == basicInfoAdapter.exchangeMode) return@ModeOfExchangeDialog
                basicInfoAdapter.exchangeMode = it
                bottomBindData(basicInfoAdapter.data[0] as ExchangeGoodsDetailEntity)
            }.showPopupWindow()

        }

        // Upper list: banner followed by basic info. The lower list holds the detail title and the
        // image container.
        findViewById<WrapHeightRecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            listOf(
                    bannerAdapter,
                    basicInfoAdapter
            )
        }

        findViewById<WrapHeightRecyclerView>(R.id.moreRecyclerView).attachAdapterForRecyclerView {
            listOf(
                    detailTitleAdapter,
                    imageContainerAdapter
            )
        }

        // Glide image loads are paused while the upper list moves and resumed once it is idle. The
        // isDestroyed guard keeps Glide.with from being called with a destroyed activity.
        findViewById<WrapHeightRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (isDestroyed) {
                    return
                }

                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@ExchangeGoodsDetailActivity).pauseRequests()
                } else {
                    Glide.with(this@ExchangeGoodsDetailActivity).resumeRequests()
                }
            }
        })

        // Pull-to-refresh repeats the same request; onGetExchangeGoodsDetail then ends the refresh
        // animation.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // Sends no request when mPresenter is null.
        mPresenter?.getExchangeGoodsDetail(goodsId)
    }

    override fun onGetExchangeGoodsDetail(result: BaseResult<ExchangeGoodsDetailEntity>) {

        loadingService?.run {
            // The refresh is finished with success or failure before the result code is examined,
            // so the spinner stops for every code, NEED_LOGIN_CODE included.
            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh(result.isSuccess)
            findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(true)

            when (result.code) {

                BaseResult.SUCCESS_CODE -> {

                    showSuccess()

                    val entity = result.data

                    if (entity != null) {

                        // The flag is set only when a detail actually arrives.
                        SavedData.getInstance().needRefreshFootprint = true

                        bannerAdapter.refresh(result.data?.goodsImage)
                        // Wrapping the entity in a one-item list is what makes it data[0] for the
                        // click handlers and bottomBindData.
                        basicInfoAdapter.refresh(mutableListOf(entity))

                        // When there are images, the title adapter gets a single "title" row and
                        // the image container gets one item holding the whole image list. With no
                        // images, both lists are cleared so no empty heading remains.
                        if (entity.goodsImage?.isNotEmpty() == true) {
                            detailTitleAdapter.refresh(mutableListOf("title"))
                            imageContainerAdapter.refresh(
                                    listOf(entity.goodsImage)
                            )
                        } else {
                            detailTitleAdapter.refresh(mutableListOf())
                            imageContainerAdapter.refresh(mutableListOf())
                        }

                        bottomBindData(entity)

                    }

                    // A successful response without data first calls showSuccess, then replaces it
                    // with the empty view and its "当前商品已下架哦～" message.
                    if (result.data.isNull()) {
                        showCallback(EmptyCallback::class.java)
                    }
                }


                BaseResult.FAILURE_CODE -> {
                    // Each error branch puts the server message into the matching state view; its
                    // image is already set in initView.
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

                // No view state is changed for this code; the page keeps whatever it was showing.
                BaseResult.NEED_LOGIN_CODE -> {
                }

                else -> {
                    // Codes not listed above are shown as a generic failure.
                    setFailureViewData(result.msg)
                    showCallback(FailureCallback::class.java)
                }
            }
        }
    }

    /**
     * The bar always reflects spec[0] and the adapter's current mode. With no specs it returns and
     * leaves the bar unchanged.
     */
    internal fun bottomBindData(entity: ExchangeGoodsDetailEntity) {
        if (entity.spec.isNullOrEmpty()) return

        val spec = entity.spec[0] as SpecEntity

        //兑换模式
        if (basicInfoAdapter.exchangeMode == 1) {
            findViewById<ResizeDrawableTextView>(R.id.coin).text = spec.coin.toString()
            findViewById<ResizeDrawableTextView>(R.id.coin).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden view's space, so the bar layout does not
            // shift when the mode is switched.
            findViewById<TextView>(R.id.currentPrice).visibility = View.INVISIBLE

            // The comparison is strict. With a balance of 80 and a spec costing 100, the button
            // reads "金币不足,赚金币"; a balance of 100 reads "立即兑换".
            if (SavedData.getInstance().coin < spec.coin) {
                findViewById<BLTextView>(R.id.exchangeBtn).text = "金币不足,赚金币"
            } else {
                findViewById<BLTextView>(R.id.exchangeBtn).text = "立即兑换"
            }

        }
        //购买模式
        else {
            findViewById<BLTextView>(R.id.exchangeBtn).text = "立即购买"
            findViewById<ResizeDrawableTextView>(R.id.coin).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.currentPrice).visibility = View.VISIBLE
            // The price is formatted, prefixed with ¥, and passed to TextSpan with first("¥") and
            // size(11) before being set as the text.
            val currentPrice = StringFormatUtil.formatNumber(spec.currentPrice)
            findViewById<TextView>(R.id.currentPrice).text = (TextSpan("¥$currentPrice").first("¥").size(11))
        }
    }
}
