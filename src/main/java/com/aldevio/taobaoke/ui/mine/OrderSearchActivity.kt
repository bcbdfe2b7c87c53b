/*
 * Looks up one order by the number typed in and opens a success or a failure screen from the
 * result. The search button trims the input and stops with a toast when it is blank; otherwise the
 * presenter is asked, and it answers through onFindOrderByOrderNo.
 */
package com.aldevio.taobaoke.ui.mine

import android.content.Intent
import android.graphics.Color
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.MvpActivity
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.OrderItem
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.ext.toast
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.presenter.mine.OrderSearchPresenter
import com.aldevio.taobaoke.widget.TitleBar
import com.raltevex.network.entity.BaseResult
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_order_search.*

@ContentView(R.layout.activity_order_search)
class OrderSearchActivity : MvpActivity<MineContract.IOrderSearchPresenter>(), MineContract.IOrderSearchView {
    override fun createPresenter(): MineContract.IOrderSearchPresenter = OrderSearchPresenter(this)

    override fun initView() {
        config { it.darkFont = true }

        TitleBar.getTitleBar(this, "订单查询").setStatusColor(Color.TRANSPARENT)

        leftImage.singleClick {
            finishWithAnimation()
        }

        searchBtn.singleClick {
            val orderNO = orderNo.text.toString().trim()
            if (orderNO.isBlank()) {
                toast("请输入要查询的订单号")
                return@singleClick
            }
            // With no presenter the tap does nothing.
            mPresenter?.findOrderByOrderNo(orderNO)
        }
    }

    override fun onFindOrderByOrderNo(result: BaseResult<OrderItem>) {
        // Any unsuccessful result goes to the failure screen, whatever its data.
        if (!result.isSuccess) {
            jumpActivity(OrderSearchFailActivity::class.java)
            return
        }
        // A success with null data opens no screen; otherwise goodsSource is set to "1" and the
        // item is passed as JSON under the "orderItem" extra.
        result.data?.apply {
            this.goodsSource = "1"
            val intent = Intent(this@OrderSearchActivity, OrderSearchSuccessActivity::class.java)
            intent.putExtra("orderItem", Gson().toJson(this))
            startActivityWithAnimation(intent)
        }
    }
}
