/*
 * Shows a list of exchange goods as one vlayout row that contains a nested RecyclerView. Each view
 * holder gets its own ConfirmOrderGoodsAdapter and the shared divider decoration once, at
 * creation. bindData then hands the bound goods list to that nested adapter, so each outer item
 * renders one goods list.
 */
package com.aldevio.taobaoke.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.ExchangeGoodsEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.widget.ItemDividerDecoration
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

@ItemView(value = R.layout.item_list_drawback_process_goods_group)
class DrawbackProcessGoodsGroupAdapter(private val context: Context) :
    BaseAdapter<List<ExchangeGoodsEntity>>() {

    /**
     * A lazily built divider with a 5 dp vertical gap, shared by every nested list this adapter
     * creates.
     */
    private val itemDividerDecoration by lazy {
        ItemDividerDecoration.Builder().setVGap(DimenUtils.dip2px(context, 5f)).build()
    }

    var exchangeMode = 1

    override fun onCreateLayoutHelper(): LayoutHelper {
        return SingleLayoutHelper().apply {
            marginTop = DimenUtils.dip2px(context, 13f)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.containerView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            addItemDecoration(itemDividerDecoration)
        }.adapter = ConfirmOrderGoodsAdapter()
        return holder
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: List<ExchangeGoodsEntity>) {
        super.bindData(holder, position, entity)
        // Only a ConfirmOrderGoodsAdapter is refreshed; if the adapter is missing or of another
        // type, the nested list is left unchanged.
        holder.containerView.findViewById<RecyclerView>(R.id.recyclerView).adapter.let {
            if (it is ConfirmOrderGoodsAdapter) {
                it.refresh(entity)
            }
        }
    }

}
