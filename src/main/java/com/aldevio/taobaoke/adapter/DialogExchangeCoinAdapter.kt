/*
 * Binds each coin-to-cash exchange rule into a voucher row showing the cash amount, the coins
 * required and a fixed promotional description. The cell view is registered for child clicks when
 * the adapter is created.
 */
package com.aldevio.taobaoke.adapter

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.CoinExchangeCashRuleEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import kotlinx.android.synthetic.main.item_list_dialog_exchange_coin.*

@ItemView(R.layout.item_list_dialog_exchange_coin)
class DialogExchangeCoinAdapter : BaseAdapter<CoinExchangeCashRuleEntity>() {

    // Registered once at construction, before any row is bound.
    init {
        addChildClickViewIds(R.id.cell)
    }

    override fun bindData(
        holder: RecyclerViewHolder,
        position: Int,
        entity: CoinExchangeCashRuleEntity
    ) {
        super.bindData(holder, position, entity)
        //兑换金额
        holder.exchangeMoney.text = entity.cash.toString()
        //兑换金额需金币数量
        holder.exchangeMoneyDesc.text = "需金币${entity.coin}"
        // The coin count appears twice, e.g. coin 500 shows "需金币500" in the description and "500"
        // here.
        holder.coin.text = entity.coin.toString()
        //兑换金额
        holder.name.text = "${entity.cash}元现金兑换券"
        //兑换金额描述
        holder.desc.text = "现金兑换券限时兑换，兑完为止"
    }
}
