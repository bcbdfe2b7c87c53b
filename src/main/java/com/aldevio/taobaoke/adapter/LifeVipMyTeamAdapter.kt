/*
 * Shows the VIP "my team" card as one full-width cell. Its only bound value is the monthly bonus
 * pool amount, drawn in the dark red textColor. A tap on getShareOutBonus is registered as a child
 * click for the host to handle.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.VipFragEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.TextSpan
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(R.layout.item_list_vip_my_team)
class LifeVipMyTeamAdapter : BaseAdapter<VipFragEntity>() {
    private val textColor = Color.parseColor("#FFB60000")

    init {
        addChildClickViewIds(R.id.getShareOutBonus)
    }

    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: VipFragEntity) {
        super.bindData(holder, position, entity)
        holder.getView<TextView>(R.id.shareOutBonusPoolMoney).run {
            // Builds the same sentence and highlight as the VIP header adapter, so both places
            // must change together to stay consistent.
            text = TextSpan("本月待抢分红奖池共${entity.shareOutBonusCount}元").first(entity.shareOutBonusCount.toString())
                .textColor(textColor)
        }
    }
}
