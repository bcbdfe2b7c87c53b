/*
 * Shows the exchangeable goods in a paged list. initData asks the presenter for a page, passing
 * the adapter and its pageHelper. The request block set on srl calls initData again on
 * pull-to-refresh and on load-more. onGetExchangeGoodsList hands the result to
 * loadingService.handleResult, whose update lambda merges the page into the adapter. A tap opens
 * ExchangeGoodsDetailActivity with the item's goodsId.
 */
package com.aldevio.taobaoke.ui.life

import android.content.Intent
import android.graphics.Color
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.ExchangeCenterAdapter
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.entity.PageWrapperEntity
import com.aldevio.taobaoke.ext.handleResult
import com.aldevio.taobaoke.ext.notifyDataSetChanged
import com.aldevio.taobaoke.ext.setRequestBlock
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.life.ExchangeCenterPresenter
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import kotlinx.android.synthetic.main.activity_exchange_center.*

/**
 * 兑换中心：自营商城的商品列表，分页加载，点击进入兑换商品详情
 */
@ContentView(R.layout.activity_exchange_center)
class ExchangeCenterActivity : MvpActivity<LifeContract.IExchangeCenterPresenter>(), LifeContract.IExchangeCenterView {

    private val adapter by lazy { ExchangeCenterAdapter(this) }

    override fun createPresenter(): LifeContract.IExchangeCenterPresenter = ExchangeCenterPresenter(this)

    override fun initView() {
        config { darkFont = true }
        TitleBar.getTitleBar(this, "兑换中心").setStatusColor(Color.WHITE)
        leftImage.singleClick { finishWithAnimation() }

        // Only the empty state has a message. The failure, local, server and network error states
        // show an icon with empty text, and only the network error has its own icon.
        configLoading(recyclerView) {
            setEmptyViewData(R.mipmap.ic_order_non_data, "暂时没有可兑换的商品哦~")
            setFailureViewData(R.mipmap.ic_order_non_data, "")
            setLocalErrorViewData(R.mipmap.ic_order_non_data, "")
            setServeErrorViewData(R.mipmap.ic_order_non_data, "")
            setNetworkErrorViewData(R.mipmap.ic_request_result_network_error, "")
        }
        // All spacing is in dp converted with dip2px. At density 2, 11dp gives 22 px between
        // items, and 13dp gives 26 px above the first row and below the last.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setHGap(DimenUtils.dip2px(this, 11f))
                .setVGap(DimenUtils.dip2px(this, 11f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 13f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 13f))
                .build()
        )
        // Refresh goes back to the first page; load-more asks for the next one.
        adapter.setRequestBlock(srl, adapter.pageHelper) { initData() }
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, ExchangeGoodsDetailActivity::class.java)
            // getItem reads the adapter's current data, so the id belongs to the tapped row.
            intent.putExtra("goodsId", adapter.getItem(position).goodsId)
            startActivityWithAnimation(intent)
        }
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // The first load, each refresh and each load-more all run this same call; only the state
        // of the adapter's pageHelper differs between them.
        mPresenter?.getExchangeGoodsList(HttpRequest(adapter, adapter.pageHelper))
    }

    override fun onGetExchangeGoodsList(result: BaseResult<PageWrapperEntity<ExchangeGoodsEntity>>) {
        // Taken before the list changes: an error replaces the page only when nothing is shown.
        val isEmpty = adapter.data.isEmpty()
        // The lambda merges the page into the list and returns whether the list is still empty
        // afterwards.
        loadingService?.handleResult(result, srl, adapter, isEmpty) {
            adapter.notifyDataSetChanged(result.data?.data, adapter.pageHelper)
            adapter.data.isEmpty()
        }
    }
}
