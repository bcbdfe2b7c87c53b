/*
 * Fills one goods row per self-operated order entity: the image is loaded through Glide, and the
 * name, spec text and a quantity label are set. ApplyDrawbackGoodsGroupAdapter uses it as its
 * inner list.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.SelfOperationOrderEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_apply_drawback_goods)
class ApplyDrawbackGoodsAdapter : BaseAdapter<SelfOperationOrderEntity>() {
    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: SelfOperationOrderEntity
    ) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView).load(entity.goodsImage)
            .into(holder.goodsImage)
        holder.goodsName.text = entity.goodsName
        holder.goodsSpec.text = entity.specDesc
        // A quantity of 3 shows as "X3".
        holder.goodsQuantity.text = "X${entity.quantity}"
    }

    /**
     * Each of these accessors runs findViewById on every read. Nothing is cached in the holder, so
     * every bind repeats the lookups.
     */
    private val RecyclerViewHolder.goodsImage: ImageView
        get() = containerView.findViewById(R.id.goodsImage)
    private val RecyclerViewHolder.goodsName: TextView
        get() = containerView.findViewById(R.id.goodsName)
    private val RecyclerViewHolder.goodsSpec: TextView
        get() = containerView.findViewById(R.id.goodsSpec)
    private val RecyclerViewHolder.goodsQuantity: TextView
        get() = containerView.findViewById(R.id.goodsQuantity)
}
