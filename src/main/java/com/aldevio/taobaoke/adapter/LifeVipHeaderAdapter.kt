/*
 * Renders one header cell for the VIP page from a VipFragEntity: avatar, nickname, member count,
 * income and the monthly bonus pool line. The member, order and bonus views are registered as
 * child clicks, so the hosting screen can react to each separately.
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
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

@ItemView(R.layout.item_list_vip_header)
class LifeVipHeaderAdapter : BaseAdapter<VipFragEntity>() {
    /**
     * Opaque ARGB colour, used only to highlight the bonus amount inside the pool sentence.
     */
    private val textColor = Color.parseColor("#FFB60000")

    init {
        addChildClickViewIds(R.id.memberBg, R.id.orderBg, R.id.getShareOutBonus)
    }

    /**
     * A single full-width cell, since the header shows one entity.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: VipFragEntity) {
        super.bindData(holder, position, entity)

        Glide.with(holder.itemView).load(entity.avatar)
            .into(holder.getView<ShapeableImageView>(R.id.userIcon))
        holder.getView<TextView>(R.id.username).run { text = entity.nickname }
        // Values are wrapped in fixed labels, e.g. member 5 becomes "共5人" and income 30 becomes
        // "共30元".
        holder.getView<TextView>(R.id.memberCount).run { text = "共" + entity.member + "人" }
        holder.getView<TextView>(R.id.income).run { text = "共" + entity.income + "元" }

        holder.getView<TextView>(R.id.shareOutBonusPoolMoney).run {
            // The amount is embedded in the sentence, and its own string is then passed to first
            // before textColor is applied. For example, 120 gives "本月待抢分红奖池共120元" with "120" as
            // the coloured part.
            text = TextSpan("本月待抢分红奖池共${entity.shareOutBonusCount}元").first(entity.shareOutBonusCount.toString())
                .textColor(textColor)
        }
    }
}
