/*
 * Shows the failed order lookup screen with dark status bar text on a transparent status bar; the
 * title bar's back arrow and the public onClick(View) handler both close the screen with the same
 * finish animation.
 */
package com.aldevio.taobaoke.ui.mine

import android.graphics.Color
import android.view.View
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.widget.TitleBar
import kotlinx.android.synthetic.main.activity_order_search_fail.*

@ContentView(R.layout.activity_order_search_fail)
class OrderSearchFailActivity : BaseActivity() {

    override fun initView() {
        config {
            darkFont = true
        }
        TitleBar.getTitleBar(this, "订单查询失败").setStatusColor(Color.TRANSPARENT)
        leftImage.singleClick {
            finishWithAnimation()
        }
    }

    fun onClick(view: View) {
        finishWithAnimation()
    }
}
