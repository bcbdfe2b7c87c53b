/*
 * Adds the home make-coin block as one vlayout section. Its layout comes from the ItemView
 * annotation, and no data is bound here.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

/**
 * 首页赚金币 Adapter
 */
@ItemView(R.layout.item_list_index_make_coin)
class IndexMakeCoinAdapter : BaseAdapter<String>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

}
