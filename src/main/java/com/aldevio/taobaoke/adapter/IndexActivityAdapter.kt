/*
 * Renders a single activity image as one vlayout section with a fixed aspect ratio, a light gray
 * background and equal padding on every side.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide

/**
 * 首页活动专区 Adapter
 */
@ItemView(R.layout.item_list_index_activity)
class IndexActivityAdapter(private val context: Context) : BaseAdapter<String>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            // vlayout treats this as width over height, so a section 1080 px wide is about 309 px
            // tall.
            aspectRatio = 3.5f
            bgColor = Color.parseColor("#F2F2F2")
            // 13 dp is converted to pixels once and applied to all four sides.
            DimenUtils.dip2px(context, 13f).let {
                setPadding(it, it, it, it)
            }
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: String) {
        super.bindData(holder, position, item)
        with(holder) {
            // The same default image covers both loading and a failed load, and fitCenter keeps
            // the whole picture visible.
            Glide.with(itemView)
                .load(item)
                .fitCenter()
                .placeholder(R.mipmap.ic_goods_detail_default_image)
                .error(R.mipmap.ic_goods_detail_default_image)
                .into(containerView.findViewById<ImageView>(R.id.image))
        }
    }

}
