/*
 * Supplies the refusal-reason row. Binding of the String is inherited from BaseAdapter, using the
 * layout named in @ItemView, and this class only adds a single-item vlayout layout with a 13 dp
 * top margin.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(value = R.layout.item_list_drawback_process_refuse_reason)
class DrawbackProcessRefuseReasonAdapter(private val context: Context) : BaseAdapter<String>() {
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 13f)
        }
    }
}
