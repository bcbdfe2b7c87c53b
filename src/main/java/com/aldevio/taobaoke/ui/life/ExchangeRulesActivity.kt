/*
 * Shows a static exchange rules page with dark status-bar text and a titled bar, and closes with
 * an animation when the left image is tapped.
 */
package com.aldevio.taobaoke.ui.life

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.widget.TitleBar
import kotlinx.android.synthetic.main.activity_exchange_rules.*

@ContentView(R.layout.activity_exchange_rules)
class ExchangeRulesActivity : BaseActivity() {

    override fun initView() {
        config { it.darkFont = true }
        val titleBar = TitleBar.getTitleBar(this, "兑换规则")
        titleBar.setStatusColor(-1)

        leftImage.singleClick {
            finishWithAnimation()
        }
    }
}
