/*
 * Renders the goods section of an order detail page as one vlayout block. That block's row holds a
 * nested list of the ordered goods plus total labels. Each view holder gets its own
 * OrderDetailGoodsAdapter and the shared divider in onCreateViewHolder. bindData then passes the
 * payment mode and goods list into that nested adapter. It also uses modeOfPayment to choose which
 * pair of total views to show.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.aldevio.taobaoke.widget.WrapHeightRecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

/**
 * 订单详情商品信息Adapter
 */
@ItemView(R.layout.item_list_order_detail_goods_group)
class OrderDetailGoodsGroupAdapter(private val context: Context) : BaseAdapter<OrderDetailEntity>() {

    /**
     * Created on first use and then reused: this one decoration instance is added to the nested
     * list of every holder this adapter creates, giving a vertical gap built from 16F through
     * DimenUtils.dip2px.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setVGap(DimenUtils.dip2px(context, 16F)).build()
    }

    /**
     * SingleLayoutHelper lays this adapter's single item out as one block; the top margin comes
     * from 13F through DimenUtils.dip2px, using the application instance rather than the
     * constructor context.
     */
    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper().apply {
        setMarginTop(DimenUtils.dip2px(MyApp.instance, 13F))
    }

    /**
     * Decoration and nested adapter are attached here, once per holder, rather than in bindData,
     * so rebinding a recycled holder neither stacks another divider nor replaces the adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            containerView.findViewById<WrapHeightRecyclerView>(R.id.goodsRecyclerView)
                .addItemDecoration(itemDividerDecoration)
            // bindData casts this adapter back to OrderDetailGoodsAdapter, so whatever is
            // installed here must stay of that type.
            containerView.findViewById<WrapHeightRecyclerView>(R.id.goodsRecyclerView)
                .adapter = OrderDetailGoodsAdapter()
        }
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: OrderDetailEntity) {
        super.bindData(holder, position, entity)
        (holder.containerView.findViewById<WrapHeightRecyclerView>(R.id.goodsRecyclerView).adapter as OrderDetailGoodsAdapter).apply {
            // The payment mode is assigned before refresh, so the nested adapter already holds it
            // when the goods list is handed over.
            modeOfPayment = entity.modeOfPayment
            refresh(entity.goodsOrder)
        }

        // Only the values 1 to 5 are handled; any other mode matches no branch and leaves the four
        // total views with whatever visibility and text a recycled holder last had.
        when (entity.modeOfPayment) {
            // Modes 1, 2 and 3 show the money views and hide the coin views; INVISIBLE rather than
            // GONE keeps their space in the layout, so the row keeps its size between modes.
            1, 2, 3 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).apply {
                    visibility = View.VISIBLE
                }
                holder.containerView.findViewById<TextView>(R.id.totalAmountAndDeliveryFee).apply {
                    visibility = View.VISIBLE
                }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin)
                    .apply {
                        visibility = View.INVISIBLE
                    }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoinAndDeliveryFee)
                    .apply {
                        visibility = View.INVISIBLE
                    }
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).apply {
                    text = "¥${entity.totalAmount}"
                }
                // The second label copies the first label's text, so both read the same, e.g. a
                // totalAmount of 12.5 shows ¥12.5 on both; no delivery fee is added in this code.
                holder.containerView.findViewById<TextView>(R.id.totalAmountAndDeliveryFee).apply {
                    text = holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).text
                }
            }
            // Mode 4 is the mirror case: money views hidden, coin views shown with totalCoin as
            // plain text and no currency sign.
            4 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).apply {
                    visibility = View.INVISIBLE
                }
                holder.containerView.findViewById<TextView>(R.id.totalAmountAndDeliveryFee).apply {
                    visibility = View.INVISIBLE
                }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin)
                    .apply {
                        visibility = View.VISIBLE
                    }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoinAndDeliveryFee)
                    .apply {
                        visibility = View.VISIBLE
                    }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin)
                    .apply {
                        text = entity.totalCoin.toString()
                    }
                // Copies goodsTotalCoin's text, so both coin labels always show the same number.
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoinAndDeliveryFee)
                    .apply {
                        text =
                            holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin).text
                    }
            }
            // Mode 5 shows the money views again but fills them with fixed text instead of an
            // amount; totalAmount is not read in this branch.
            5 -> {
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).apply {
                    visibility = View.VISIBLE
                }
                holder.containerView.findViewById<TextView>(R.id.totalAmountAndDeliveryFee).apply {
                    visibility = View.VISIBLE
                }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.goodsTotalCoin)
                    .apply {
                        visibility = View.INVISIBLE
                    }
                holder.containerView.findViewById<ResizeDrawableTextView>(R.id.totalCoinAndDeliveryFee)
                    .apply {
                        visibility = View.INVISIBLE
                    }
                holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).apply {
                    text = "中奖商品免费"
                }
                // Copied from goodsTotalAmount, so both labels show the same fixed text.
                holder.containerView.findViewById<TextView>(R.id.totalAmountAndDeliveryFee).apply {
                    text = holder.containerView.findViewById<TextView>(R.id.goodsTotalAmount).text
                }
            }
        }
    }
}
