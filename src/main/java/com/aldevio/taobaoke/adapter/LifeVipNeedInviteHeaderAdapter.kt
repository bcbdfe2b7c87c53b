/*
 * Shows a static header for the VIP invite state as one full-width cell, with inviteRecord
 * registered as a clickable child. bindData adds nothing to the base binding, so no value from the
 * String item is written into the views.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_vip_need_invite_header)
class LifeVipNeedInviteHeaderAdapter : BaseAdapter<String>() {
    init {
        addChildClickViewIds(R.id.inviteRecord)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper()
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
    }
}
