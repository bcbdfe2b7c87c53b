/*
 * Shows up to ten detail images, one ImageView row per URL string.
 */
package com.aldevio.taobaoke.adapter

import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL

@ItemView(R.layout.item_list_goods_detail_detail_image)
class GoodsDetailImageAdapter : BaseAdapter<String>() {

    override fun getItemCount(): Int {
        val listSize = data.size
        // Caps the row count at 10: a list of 25 URLs shows only the first 10, and a list of 4
        // shows all 4.
        return if (listSize < 10) {
            listSize
        } else {
            10
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        super.bindData(holder, position, entity)
        // The item layout's root must be an ImageView for this cast to work. SIZE_ORIGINAL makes
        // Glide load at the source resolution rather than the view's measured size.
        Glide.with(holder.itemView).load(entity).override(SIZE_ORIGINAL, SIZE_ORIGINAL).encodeQuality(80).placeholder(R.drawable.layer_default_image).error(R.drawable.layer_default_image).into(holder.itemView as ImageView)
    }
}
