/*
 * Shows the result of a successful order lookup as a one-row list. The order arrives as JSON in
 * the "orderItem" intent extra, and Gson parses it lazily the first time initView reads it, then
 * hands it to the adapter. Tapping the row shows a notice and closes the screen, while the row's
 * copy icon copies the order number.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.OrderSearchAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.util.CopyUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.TitleBar
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_common_recyclerview.*

@ContentView(R.layout.activity_common_recyclerview)
class OrderSearchSuccessActivity : BaseActivity() {

    // A missing or blank extra shows a toast and starts finishing, but the string still goes to
    // Gson; a null result is dropped by listOfNotNull in initView.
    private val orderItem by lazy {
        val orderItem = intent.getStringExtra("orderItem")
        if (orderItem.isNullOrBlank()) {
            toast("数据异常")
            finishWithAnimation()
        }
        Gson().fromJson(orderItem, OrderItem::class.java)
    }

    private val adapter by lazy {
        OrderSearchAdapter()
    }

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "订单查询成功").setStatusColor(Color.TRANSPARENT)
        leftImage.singleClick {
            finishWithAnimation()
        }

        // Rows are 7.5dp apart, with the same 7.5dp above the first row and below the last.
        recyclerView.addItemDecoration(
            ItemDividerDecoration.Builder()
                .setVGap(DimenUtils.dip2px(this, 7.5f))
                .setFirstRowMarginTop(DimenUtils.dip2px(this, 7.5f))
                .setLastRowMarginBottom(DimenUtils.dip2px(this, 7.5f))
                .build()
        )

        adapter.setOnItemClickListener { adapter, view, position ->
            val orderItem = adapter.data[position] as? OrderItem ?: return@setOnItemClickListener
            orderItem.toast("已关联，是否关联成功以订单列表为准")
            finishWithAnimation()
        }

        // The copy icon (copyOrderNo, registered by the adapter) copies the order number
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val orderItem = adapter.data[position] as? OrderItem ?: return@setOnItemChildClickListener
            // Rows without an order number do nothing.
            CopyUtil.copyText(this, orderItem.orderNo ?: return@setOnItemChildClickListener, true)
        }
        recyclerView.adapter = this@OrderSearchSuccessActivity.adapter
        // The list holds the one order from the intent, or nothing when the extra is missing.
        adapter.refresh(listOfNotNull(orderItem))
        // Pull-to-refresh is off because the only data is the order from the intent.
        srl.setEnableRefresh(false)
    }

}
