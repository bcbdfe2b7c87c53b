/*
 * Binds one exchange goods entity into a confirm-order row. Glide loads the goods image with
 * rounded corners and a default image for loading and errors. The name, spec and quantity are then
 * filled in, and exchangeMode picks whether the row shows coins or a price text. The mode is fixed
 * when the adapter is built, so every row of one adapter takes the same branch, and the group
 * adapter passes its own mode down.
 */
package com.aldevio.taobaoke.adapter

import android.view.View

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.CornerTransform
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_list_confirm_order_goods.*

@ItemView(R.layout.item_list_confirm_order_goods)
class ConfirmOrderGoodsAdapter(private val exchangeMode: Int = 1) : BaseAdapter<ExchangeGoodsEntity>() {

    //商品图片圆角矩形半径
    private val imageCornerRadius = DimenUtils.dip2px(MyApp.instance, 2.5f).toFloat()

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ExchangeGoodsEntity) {
        super.bindData(holder, position, entity)
        //商品图片
        Glide.with(holder.itemView)
            .load(entity.goodsImage)
            .transform(CornerTransform(holder.itemView.context, imageCornerRadius))
            .error(R.mipmap.ic_goods_detail_default_image)
            .placeholder(R.mipmap.ic_goods_detail_default_image)
            .into(holder.goodsImage)
        //商品名称
        holder.goodsName.text = entity.goodsName
        //商品规格
        holder.goodsSpec.text = entity.specDesc
        //商品购买数量
        holder.goodsQuantity.text = "x${entity.quantity}"

        // Each branch sets both visibilities, so a recycled holder never keeps the label of a
        // different mode; INVISIBLE keeps the hidden view's space in the layout.
        when (exchangeMode) {
            1 -> {
                //商品价格
                holder.goodsPrice.visibility = View.INVISIBLE
                //商品金币
                holder.goodsCoin.visibility = View.VISIBLE
                // Coins are shown as a bare number, e.g. coin 300 shows "300".
                holder.goodsCoin.text = entity.coin.toString()
            }
            2 -> {
                //商品价格
                holder.goodsPrice.visibility = View.VISIBLE
                //商品金币
                holder.goodsCoin.visibility = View.INVISIBLE
                // Price gets a yuan sign here, e.g. currentPrice 25 shows "¥25".
                holder.goodsPrice.text = "¥${entity.currentPrice}"
            }
            else -> {
                //商品价格
                holder.goodsPrice.visibility = View.VISIBLE
                //商品金币
                holder.goodsCoin.visibility = View.INVISIBLE
                // Any mode other than 1 or 2, such as 0 or 3, lands here, and the price view
                // carries the fixed free-prize text instead of an amount.
                holder.goodsPrice.text = "中奖商品免费"
            }
        }
    }
}
