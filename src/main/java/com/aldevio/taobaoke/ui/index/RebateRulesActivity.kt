/*
 * Shows a rebate-rules screen: a white status bar with dark font and a titled bar, a left image
 * that closes the screen with an animation, and a rule text that names the platform passed in the
 * launching intent.
 */
package com.aldevio.taobaoke.ui.index

import android.graphics.Color
import android.widget.ImageView
import cn.tseeey.justtext.JustTextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.widget.TitleBar

@ContentView(R.layout.activity_rebate_rules)
class RebateRulesActivity : BaseActivity() {

    /**
     * Read once, on first access in initView; without a "platform" extra this is null and the
     * template below writes "null" into the text.
     */
    private val platform: String? by lazy {
        intent.getStringExtra("platform")
    }

    override fun initView() {
        config{
            it.darkFont = true
        }
        TitleBar.getTitleBar(this@RebateRulesActivity,"返利规则").setStatusColor(Color.WHITE)
        singleClick(findViewById<ImageView>(R.id.leftImage)){
            finishWithAnimation()
        }
        findViewById<JustTextView>(R.id.rebateFromTxt).text = "优惠券是$platform" + "为消费者提供的购物优惠返利服务项目。在软件内购买商品，商家会提供一笔费用，当用户购买后，软件会将该笔费用通过一定比值返还给用户，使用户获得更多优惠。"
    }


}
