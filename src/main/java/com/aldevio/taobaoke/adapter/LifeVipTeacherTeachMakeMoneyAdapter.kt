/*
 * Static single-cell block with three clickable children (info, inviteFriend and lookShopCode)
 * reported through the base adapter's child clicks. It overrides only the layout helper and leaves
 * binding to BaseAdapter.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.util.CommonUtil
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_vip_techer_teach_make_money)
class LifeVipTeacherTeachMakeMoneyAdapter : BaseAdapter<String>() {
    init {
        addChildClickViewIds(
            R.id.info, R.id.inviteFriend,R.id.lookShopCode
        )
    }


    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            // paddingTop is set to 13dp first and then reused for all four sides, so every edge
            // gets 13dp around the block's backgroundColor fill.
            paddingTop = DimenUtils.dip2px(MyApp.getInstance(), 13f)
            setPadding(paddingTop, paddingTop, paddingTop, paddingTop)
            setBgColor(CommonUtil.getColor(R.color.backgroundColor))
        }
    }
}
