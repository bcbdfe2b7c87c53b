/*
 * Declares the title row for the invalid-goods section; it adds no binding of its own.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView

@ItemView(R.layout.item_list_cart_invalid_goods_title)
class CartInvalidGoodsTitleAdapter : BaseAdapter<String>()
