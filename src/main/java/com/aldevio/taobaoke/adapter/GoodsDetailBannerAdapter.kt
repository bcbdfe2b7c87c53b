/*
 * Shows the goods-detail image list as one square banner cell in a vlayout page. However many URLs
 * there are, the adapter reports at most one row, and that row's `BannerView` is given a new
 * `BannerAdapter` over the whole `data` list on each bind. The numeric page indicator is restyled
 * once, when the holder is created.
 */
package com.aldevio.taobaoke.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.lany.banner.BannerAdapter
import com.lany.banner.BannerView

/**
 *
 * 功能描述：商品详情页面顶部banner适配器
 */
@ItemView(R.layout.item_list_goods_detail_banner)
class GoodsDetailBannerAdapter :
    BaseAdapter<String>() {
    override fun onCreateLayoutHelper(): LayoutHelper {
        val layoutHelper = SingleLayoutHelper()
        // A ratio of 1 makes the cell's height equal its width.
        layoutHelper.setAspectRatio(1f)
        return layoutHelper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Assumes the layout root is a `BannerView`; another root type would throw a
        // `ClassCastException` here and in `bindData`.
        val view = (holder.itemView as BannerView).findViewById<TextView>(R.id.numIndicator)
        view.textSize = 9f
        view.setBackgroundResource(R.mipmap.ic_goods_detail_indicator_bg)
        val layoutParams = view.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        (layoutParams as ViewGroup.MarginLayoutParams)
            .apply {
                // Margins are given in dp and turned into pixels for the device, so the offset
                // from the corner looks the same on every screen density.
                marginEnd = DimenUtils.dip2px(view.context, 16f)
                bottomMargin = DimenUtils.dip2px(view.context, 11.5f)
            }
        // Sets the changed params back on the view so the new size and margins are applied.
        view.layoutParams = layoutParams
        return holder
    }

    /**
     * Folds any non-empty list into one row: 5 image URLs give 1 banner cell paging through all 5,
     * and an empty list gives no cell.
     */
    override fun getItemCount(): Int {
        val size = data.size
        if (size <= 0) {
            return 0
        }
        return 1
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: String) {
        // `entity` here is only the first URL; the banner below pages over all of `data` instead.
        super.bindData(holder, position, entity)
        (holder.itemView as BannerView)
            .setAdapter(object : BannerAdapter<String>(data) {

                override fun bindImage(imageView: ImageView, item: String) {
                    // Loads at full source size, decoded as RGB_565 (2 bytes per pixel rather than
                    // 4 for ARGB_8888); quality 90 applies when Glide encodes the image for its
                    // cache.
                    Glide.with(imageView)
                        .load(item)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .encodeQuality(90)
                        .into(imageView)
                }

                // Banner taps do nothing.
                override fun onItemClicked(position: Int, item: String?) {}

                override fun bindTitle(titleText: TextView?, item: String?) {
                    // A null title shows as an empty string.
                    titleText?.text = item ?: ""
                }
            })
    }
}
