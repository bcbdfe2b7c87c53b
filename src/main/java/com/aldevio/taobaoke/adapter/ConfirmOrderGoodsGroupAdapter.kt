/*
 * Renders a whole order's goods list as one block in a vlayout single layout. The block holds a
 * nested RecyclerView of ConfirmOrderGoodsAdapter rows, a quantity line, a payment total and a
 * notes field whose text is mirrored into remarks. onCreateViewHolder attaches the notes watcher
 * once per created holder. bindData builds the nested adapter on the first bind and refreshes it
 * on every bind. Totals come from the first entity only, so the list must not be empty or
 * entity[0] throws.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.ext.isNull
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

import java.math.BigDecimal

@ItemView(R.layout.item_list_confirm_order_goods_group)
class ConfirmOrderGoodsGroupAdapter(
    private val context: Context,
    private val exchangeMode: Int = 1
) : BaseAdapter<List<ExchangeGoodsEntity>>() {

    //保存用户填写的备注
    var remarks = ""

    /**
     * Lazy, so one decoration instance with a 5dp vertical gap serves the nested list.
     */
    private val itemDividerDecoration: ItemDividerDecoration by lazy {
        ItemDividerDecoration.Builder()
            .setVGap(DimenUtils.dip2px(MyApp.instance, 5f))
            .build()
    }

    /**
     * Places the single block with 13dp above and 65dp below, converted using the adapter's own
     * context.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            setMarginTop(DimenUtils.dip2px(context, 13f))
            setMarginBottom(DimenUtils.dip2px(context, 65f))
        }
    }

    /**
     * The watcher is added here rather than in bindData, so rebinding the same holder does not
     * stack extra watchers.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.findViewById<EditText>(R.id.orderNotes)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                    // Null text is stored as an empty string, so remarks is never null.
                    remarks = p0?.toString() ?: ""
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            })
        return holder
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: List<ExchangeGoodsEntity>
    ) {
        with(holder.itemView) {
            // The safe cast gives null on the first bind, or when the nested list holds another
            // adapter type.
            var adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as? ConfirmOrderGoodsAdapter
            // Decoration and adapter are installed together only when no adapter of this type
            // exists, so later binds do not add a second divider.
            if (adapter.isNull) {
                findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDividerDecoration)
                adapter = ConfirmOrderGoodsAdapter(exchangeMode)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            // The nested adapter is refreshed with the full list on every bind.
            adapter?.refresh(entity)
            //商品数量
            findViewById<TextView>(R.id.quantityOfGoods).text = "共${entity[0].quantity}件"
            // Uses the same mode values as the row adapter: 1 coins, 2 price, anything else the
            // free-prize text.
            when (exchangeMode) {
                1 -> {
                    //金币
                    findViewById<TextView>(R.id.amountOfPayment).visibility = View.INVISIBLE
                    findViewById<ResizeDrawableTextView>(R.id.coinOfPayment).visibility = View.VISIBLE
                    // Total coins are the unit coins times the quantity, e.g. coin 300 and
                    // quantity 2 show "600".
                    findViewById<ResizeDrawableTextView>(R.id.coinOfPayment).text = (entity[0].coin * entity[0].quantity).toString()
                }
                2 -> {
                    findViewById<TextView>(R.id.amountOfPayment).visibility = View.VISIBLE
                    findViewById<ResizeDrawableTextView>(R.id.coinOfPayment).visibility = View.INVISIBLE
                    // The price and quantity are multiplied as BigDecimal, e.g. price 25 and
                    // quantity 3 show "75". Unlike the row label, this total carries no yuan sign.
                    val amountOfProduct = BigDecimal(entity[0].currentPrice)
                    val quantity = BigDecimal(entity[0].quantity)
                    findViewById<TextView>(R.id.amountOfPayment).text = amountOfProduct.multiply(quantity).toString()
                }
                else -> {
                    findViewById<TextView>(R.id.amountOfPayment).visibility = View.VISIBLE
                    findViewById<ResizeDrawableTextView>(R.id.coinOfPayment).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.amountOfPayment).text = "中奖商品免费"
                }
            }
        }
    }
}
