/*
 * Supplies a vertical vlayout section for invalid cart goods, holding String items.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.util.DimenUtils

@ItemView(R.layout.item_list_cart_invalid_goods)
class CartInvalidGoodsAdapter(private val context: Context) : BaseAdapter<String>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper().apply {
            // Sizes are given in dp and converted to pixels with the held context: 4dp between
            // rows and 10dp below the whole section.
            setDividerHeight(DimenUtils.dip2px(context, 4f))
            marginBottom = DimenUtils.dip2px(context, 10f)
        }
    }

}
