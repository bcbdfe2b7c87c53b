/*
 * Hosts the home carousel as a single vlayout section whose one item carries the banner list.
 * bindData looks up the BannerView, gives it a new BannerAdapter over item.bannerList and applies
 * the current autoPlay value. The view is kept in a field so the autoPlay setter can update it
 * later. Detaching from the RecyclerView clears that field, and after that, setting autoPlay only
 * stores the value until the next bind.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.BaseMenuItem
import com.aldevio.taobaoke.entity.IndexEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.CornerTransform
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import com.lany.banner.BannerAdapter
import com.lany.banner.BannerView

/**
 * 首页轮播 Adapter
 */
@ItemView(R.layout.item_list_index_banner)
class IndexBannerAdapter(
    val context: Context
) : BaseAdapter<IndexEntity>() {

    /**
     * Null until the first bind and again after detach. Outside bindData, every access goes
     * through a safe call.
     */
    private var bannerView: BannerView? = null

    /**
     * 设置轮播列表是自动跳转还是 手动 (默认自动)
     */
    var autoPlay = true
        set(value) {
            // Skips the call when the value is unchanged, and does nothing to a view while none is
            // bound.
            if (field != value) {
                field = value
                bannerView?.isAutoPlay(field)
            }
        }

    /**
     * Corner radius of 12.5 dp, converted to pixels once when the adapter is built.
     */
    private var imageCornerRadius: Float = DimenUtils.dip2px(context, 12.5f).toFloat()

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            aspectRatio = 2.5f
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        //清空 定义的全局变量
        bannerView = null
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: IndexEntity) {
        super.bindData(holder, position, item)
        with(holder.itemView) {
            this@IndexBannerAdapter.bannerView = findViewById(R.id.bannerView)
            // A new BannerAdapter is set on every bind, replacing the one from an earlier bind.
            bannerView!!.setAdapter(object : BannerAdapter<BaseMenuItem>(item.bannerList) {
                override fun onItemClicked(position: Int, item: BaseMenuItem?) {

                }

                override fun bindImage(imageView: ImageView, item: BaseMenuItem) {
                    Glide.with(imageView)
                        .load(item.image)
                        .transform(
                            CornerTransform(
                                this@IndexBannerAdapter.context,
                                imageCornerRadius
                            )
                        )
                        .error(R.mipmap.ic_about_logo)
                        .into(imageView)
                }

                override fun bindTitle(titleText: TextView?, item: BaseMenuItem?) {
                    titleText?.let {
                        // Falls back to an empty title when the item or its titleOrName is null.
                        it.text = item?.titleOrName ?: ""
                    }
                }
            })
            this@IndexBannerAdapter.bannerView!!.isAutoPlay(this@IndexBannerAdapter.autoPlay)
        }
    }

}
