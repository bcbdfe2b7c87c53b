/*
 * Renders every share image after the first as a two-column vlayout grid inside
 * GoodsShareImageAdapter's card. Each cell has a checkbox whose icon comes from the shared
 * GoodsShareShowScreenAdapter. Tapping a cell flips its checked flag and swaps that cell's icon
 * directly instead of rebinding.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.CheckStringValue
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.bumptech.glide.Glide

@ItemView(R.layout.item_list_goods_share_image_item)
class GoodsShareImageItemAdapter(private val showScreenAdapter: GoodsShareShowScreenAdapter) :
    BaseAdapter<CheckStringValue>() {

    init {
        setOnItemClickListener { adapter, view, position ->
            (recyclerView?.findViewHolderForAdapterPosition(position) as? RecyclerViewHolder)?.run {
                val checkImageView = containerView.findViewById<ImageView>(R.id.checkbox)
                data[position]
                    .apply {
                        checked = !checked
                        checkImageView.setImageDrawable(showScreenAdapter.getDrawableLeft(checked))
                    }
            }
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(2).apply {
            // With auto-expand off, an odd last image stays one column wide instead of stretching
            // across the row.
            setAutoExpand(false)
            // 15 - 7.5 gives 7.5dp gaps both between columns and between rows.
            hGap = DimenUtils.dip2px(MyApp.getInstance(), (15 - 7.5f))
            vGap = DimenUtils.dip2px(MyApp.getInstance(), (15 - 7.5f))
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: CheckStringValue) {
        with(holder) {
            Glide.with(itemView)
                .load(item.value)
                .into(containerView.findViewById<ImageView>(R.id.image))
            containerView.findViewById<ImageView>(R.id.checkbox)
                .setImageDrawable(showScreenAdapter.getDrawableLeft(item.checked))
        }
    }

}
