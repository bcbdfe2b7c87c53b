/*
 * Builds the cart screen from a title bar whose left image closes the screen and one RecyclerView
 * fed by four adapters. initView attaches the adapters first, then fills each one with a fixed
 * list of strings. Because the adapters are lazy fields, the attached instances are the same ones
 * refreshed later.
 */
package com.aldevio.taobaoke.ui.life

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.adapter.CartFixBottomAdapter
import com.aldevio.taobaoke.adapter.CartGoodsGroupAdapter
import com.aldevio.taobaoke.adapter.CartInvalidGoodsAdapter
import com.aldevio.taobaoke.adapter.CartInvalidGoodsTitleAdapter
import com.aldevio.taobaoke.base.BaseActivity
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.ext.singleClick
import com.aldevio.taobaoke.inject.ContentView
import com.aldevio.taobaoke.recycler.attachAdapterForRecyclerView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.widget.TitleBar

//购物车
@ContentView(value = R.layout.activity_common_recyclerview)
class CartActivity : BaseActivity() {
    /**
     * Lazy creation defers each adapter until initView first reads it; every later read returns
     * that same instance.
     */
    private val goodsGroupAdapter by lazy { CartGoodsGroupAdapter(this) }
    private val invalidGoodsTitleAdapter by lazy { CartInvalidGoodsTitleAdapter() }
    private val invalidGoodsAdapter by lazy { CartInvalidGoodsAdapter(this) }
    private val fixBottomAdapter by lazy { CartFixBottomAdapter(this) }

    override fun initView() {
        config { it.darkFont = true }
        TitleBar.getTitleBar(this, "购物车").setRightText("管理").setStatusColor(0)
        // singleClick guards the tap that runs finishWithAnimation.
        findViewById<ImageView>(R.id.leftImage).singleClick {
            finishWithAnimation()
        }

        findViewById<RecyclerView>(R.id.recyclerView).attachAdapterForRecyclerView {
            // Typing the list as BaseAdapter<String> lets all four adapters share it, passed in
            // this order.
            listOf<BaseAdapter<String>>(
                goodsGroupAdapter,
                invalidGoodsTitleAdapter,
                invalidGoodsAdapter,
                fixBottomAdapter
            )
        }

        // Each goods adapter gets three entries; the title and bottom adapters get one each.
        goodsGroupAdapter.refresh(listOf("1", "3", "5"))
        invalidGoodsTitleAdapter.refresh(listOf("invalidGoodsTitle"))
        invalidGoodsAdapter.refresh(listOf("1", "3", "5"))
        fixBottomAdapter.refresh(listOf("a"))
    }
}
