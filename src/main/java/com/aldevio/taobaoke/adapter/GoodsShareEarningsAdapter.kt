/*
 * Lists share-earnings rows, each showing the estimated reward amount styled with a money-symbol
 * icon, and lets the caller hide every row without discarding the data. The VIP share type picks a
 * different icon and text color. The icon, the color and the symbol text size are each resolved
 * lazily on first use and then reused for every row. visibility() sets the flag that
 * getItemCount() reads, and bindData() takes the amount from the item or from the constructor's
 * earnings string.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.application.MyApp
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.ext.updateDrawable
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsShareActivity
import com.aldevio.taobaoke.util.DimenUtils
import com.aldevio.taobaoke.util.ImageUtils
import com.aldevio.taobaoke.widget.TextSpan
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_goods_share_earnings)
class GoodsShareEarningsAdapter(
    var goodsShareType: GoodsShareActivity.GoodsShareType,
    var earnings: String = ""
) : BaseAdapter<GoodsShareInfoEntity>() {

    /**
     * Evaluated only once, so changing goodsShareType after the first bind does not swap the icon.
     */
    private val moneySymbolDrawable: Drawable by lazy {
        ImageUtils.getDrawable(
            MyApp.getInstance(),
            if (goodsShareType is GoodsShareActivity.GoodsShareType.VipGoodsShare) R.mipmap.ic_vip_item_money_symbol else R.mipmap.ic_income_money_symbol
        )
            .apply {
                // A Drawable starts with empty bounds, so it is given an explicit 13dp square here
                // before it is attached to the text view.
                val iconSize = DimenUtils.dip2px(MyApp.getInstance(), 13f)
                setBounds(0, 0, iconSize, iconSize)
            }
    }

    private val earningsTextColor: Int by lazy {
        // The else branch is null ?: "#B60000", so VIP shares get #E0027E and every other type
        // gets #B60000.
        Color.parseColor(
            if (goodsShareType is GoodsShareActivity.GoodsShareType.VipGoodsShare) "#E0027E" else null
                ?: "#B60000"
        )
    }

    private val moneySymbolTextSize by lazy {
        DimenUtils.sp2px(MyApp.getInstance(), 9f).toInt()
    }

    private var visible = true

    override fun getItemCount(): Int {
        // Returning 0 hides all rows while data stays intact.
        return if (visible) super.getItemCount() else 0
    }

    fun visibility(visible: Boolean) {
        this.visible = visible
        // Needed so the RecyclerView re-reads getItemCount() and actually adds or removes the
        // rows.
        notifyDataSetChanged()
    }

    override fun bindData(holder: RecyclerViewHolder, position: Int, item: GoodsShareInfoEntity) {
        with(holder.itemView) {
            findViewById<BLTextView>(R.id.earnings).updateDrawable(0, moneySymbolDrawable)
            // Falls back to the adapter-wide earnings when the item has none
            val earnings = item.earnings?.takeIf { it.isNotBlank() } ?: this@GoodsShareEarningsAdapter.earnings
            // An item earnings of only spaces counts as blank, so the adapter-wide value is shown
            // instead. The chain applies earningsTextColor and bold to both the amount and the ¥
            // sign, and passes moneySymbolTextSize for the sign.
            findViewById<BLTextView>(R.id.earnings).text = TextSpan("奖励收益预估  ¥ $earnings")
                .first(earnings)
                .textColor(earningsTextColor)
                .first(earnings)
                .bold()
                .first("¥")
                .textColor(earningsTextColor)
                .bold()
                .first("¥")
                .verticalCenter(moneySymbolTextSize, earningsTextColor)
        }
    }

}
