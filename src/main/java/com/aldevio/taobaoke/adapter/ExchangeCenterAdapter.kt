/*
 * Binds each ExchangeGoodsEntity to an exchange-center list row and enables load-more paging.
 * convert loads the goods image through Glide with a shared rounded-corner transform. It then
 * formats the original and current prices, strikes through the original price and shows the coin
 * amount as text.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.PageHelper
import com.aldevio.taobaoke.util.StringFormatUtil
import com.aldevio.taobaoke.widget.CornerTransform
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.TextSpan
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

class ExchangeCenterAdapter(context: Context) :
    BaseQuickAdapter<ExchangeGoodsEntity, RecyclerViewHolder>(R.layout.item_list_exchange_center),
    LoadMoreModule {

    val pageHelper = PageHelper.getInstance<ExchangeGoodsEntity>()

    /**
     * The corner radius is 6 dp converted to pixels, and one transform instance is reused for the
     * image in every row.
     */
    private val cornerTransform = CornerTransform(context, DimenUtils.dip2px(context, 6f).toFloat())

    init {
        //配置四角的圆角角度
        cornerTransform.setExceptCorner(false, false, true, true)
        loadMoreModule.isEnableLoadMore = true
        // Load more stays enabled even when the first page does not fill the screen, so a short
        // first page can still ask for more.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
    }


    override fun convert(holder: RecyclerViewHolder, item: ExchangeGoodsEntity) {
        // The image is decoded at 250 by 250 px with encode quality 70, and the disk cache is
        // skipped while the memory cache stays in use.
        Glide.with(holder.itemView)
            .load(item.goodsImage)
            .override(250, 250)
            .encodeQuality(70)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(cornerTransform)
            .skipMemoryCache(false)
            .into(holder.containerView.findViewById<ImageView>(R.id.image))

        val originalPrice = StringFormatUtil.formatNumber(item.originalPrice)
        val currentPrice = StringFormatUtil.formatNumber(item.currentPrice)

        holder.containerView.findViewById<TextView>(R.id.title).text = item.goodsName
        // Only the "¥price" part is struck through. For an original price formatted as 99, the
        // text reads 在售价¥99 with ¥99 crossed out.
        holder.containerView.findViewById<TextView>(R.id.originalPrice).text =
            TextSpan("在售价¥$originalPrice").first("¥$originalPrice").lineThrough()
        // Only the ¥ sign is set to size 10, and the trailing + keeps the view's own text size.
        holder.containerView.findViewById<TextView>(R.id.currentPrice).text =
            TextSpan("¥$currentPrice+").first("¥").size(10)

        holder.containerView.findViewById<ResizeDrawableTextView>(R.id.coin).text =
            item.coin.toString()
    }

}
