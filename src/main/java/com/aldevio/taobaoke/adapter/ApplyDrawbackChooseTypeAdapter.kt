/*
 * Adapter for the refund-type choice block: one item layout, placed by a single-cell vlayout
 * helper with a top margin, with the operate1 and operate2 child views registered for clicks.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_apply_drawback_choose_type)
class ApplyDrawbackChooseTypeAdapter : BaseAdapter<String>() {
    init {
        addChildClickViewIds(R.id.operate1, R.id.operate2)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            // The 13 dp margin is converted with the application context, since this adapter holds
            // no Context of its own.
            setMarginTop(DimenUtils.dip2px(MyApp.getInstance(), 13f))
        }
    }
}
