/*
 * Builds the single store-info row of a goods detail page. Glide loads the shop icon, then the row
 * sets the shop name and three labelled scores. Each score is turned from a Float or String into a
 * Float and compared with a 4.8 midpoint to pick a low, middle or high icon. The score is then
 * written as a TextSpan in which the label is recoloured and the icon-id token is styled as an
 * image. An empty data list yields no row, and SingleLayoutHelper gives the row its own one-item
 * vlayout section.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsDetailItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.TextSpan
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_list_goods_detail_store_info.*

@ItemView(R.layout.item_list_goods_detail_store_info)
class GoodsDetailStoreInfoAdapter(val context: Context) : BaseAdapter<GoodsDetailItem>() {

    // Scores below this get the low icon, scores above it the high icon, and only an exact 4.8
    // gets the middle icon.
    private var middleScore = 4.8f
    private var labelDescColor = Color.parseColor("#66333333")
    // Icon size in pixels, converted once from 12dp when the adapter is constructed.
    private var imageSize = DimenUtils.dip2px(context, 12F)

    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()

    // Caps the section at one row however many entities data holds.
    override fun getItemCount() = if (data.size <= 0) 0 else 1

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: GoodsDetailItem) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView)
                .load(entity.shopIcon)
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(holder.storeIcon)
        holder.storeName.text = entity.shopName

        setStoreScores(holder.goodsDescScore, "商品描述", entity.goodsDescScore)
        setStoreScores(holder.storeServiceScore, "商家服务", entity.shopServiceScore)
        setStoreScores(holder.storeExpressScore, "物流服务", entity.shopExpressScore)
    }

    private fun setStoreScores(targetView: TextView, label: String, score: Any?) {
        // A null score, any other type, or an unparsable string such as "abc" becomes 0F, which
        // then always picks the low icon.
        val storeScore = when (score) {
            is Float -> score
            is String -> score.toFloatOrNull() ?: 0F
            else -> 0F
        }
        val imageResId = when {
            storeScore < middleScore -> R.mipmap.ic_store_score_low
            storeScore > middleScore -> R.mipmap.ic_store_score_high
            else -> R.mipmap.ic_store_score_middle
        }
        // The icon's resource id is placed in the text as its decimal string so that token can be
        // targeted and given image(imageSize); for example, "4.9" yields the high icon after the
        // score.
        val span = TextSpan("$label $storeScore $imageResId")
                .first(label).textColor(labelDescColor)
                .first(imageResId.toString()).image(imageSize)
        targetView.text = span
    }
}
