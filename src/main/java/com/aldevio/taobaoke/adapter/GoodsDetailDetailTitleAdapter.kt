/*
 * Shows the detail-section title as one single-item vlayout block.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_goods_detail__detail_title)
class GoodsDetailDetailTitleAdapter : BaseAdapter<String>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun getItemCount(): Int {
        // The string list works as a switch: any non-empty list yields exactly one row, and an
        // empty list hides the title.
        return if (data.isNotEmpty()) {
            1
        } else {
            0
        }
    }
}
