/*
 * Cart goods row adapter with no binding beyond its annotated item layout.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView

@ItemView(R.layout.item_list_cart_goods)
class CartGoodsAdapter : BaseAdapter<String>()
