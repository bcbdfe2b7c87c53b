/*
 * Shows a static notice page with a title bar and a back arrow that closes the screen with the
 * activity's finish animation. It loads no data and uses no presenter.
 */
package com.aldevio.taobaoke.ui.mine

import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.widget.TitleBar

/**
 *  desc   : 比价公告
 */
@ContentView(R.layout.activity_compare_price)
class ComparePriceActivity : BaseActivity() {

    override fun initView() {
        config{darkFont = true}
        TitleBar.getTitleBar(this, "淘宝拼多多比价公告").setStatusColor()
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }
    }

}
