/*
 * Bottom bar for the cart, placed by a vlayout sticky helper. Passing false pins it to the end of
 * the viewport instead of the start.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.StickyLayoutHelper

@ItemView(R.layout.item_list_cart_fix_bottom)
class CartFixBottomAdapter(
    private val context: Context
) : BaseAdapter<String>() {
    override fun onCreateLayoutHelper(): LayoutHelper {
        return StickyLayoutHelper(false)
    }
}
