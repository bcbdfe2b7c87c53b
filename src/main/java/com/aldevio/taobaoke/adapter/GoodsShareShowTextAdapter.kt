/*
 * Builds the share text for a goods item and shows it under the goods title. The text changes with
 * the share type and with two flags that the share-screen toggles set. Each bind reuses one
 * StringBuilder, and shareText then holds the title plus the text of the most recently bound item.
 */
package com.aldevio.taobaoke.adapter

import android.widget.TextView
import cn.tseeey.justtext.JustTextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.entity.GoodsShareInfoEntity
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.ui.index.GoodsShareActivity

@ItemView(R.layout.item_list_goods_share_text)
class GoodsShareShowTextAdapter(private var goodsShareType: GoodsShareActivity.GoodsShareType) : BaseAdapter<GoodsShareInfoEntity>() {
    var mShowInviteCode = true
        set(value) {
            field = value
            // Rebinds every row so the text is rebuilt from the new flag value.
            notifyDataSetChanged()
        }

    var mShowLink = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Overwritten on every bind, so with several items it holds only the last one bound.
     */
    var shareText = ""

    /**
     * Shared across binds and cleared at the start of each one. At least one line is always
     * appended, so the trailing break can always be removed.
     */
    var stringBuilder = StringBuilder()
    override fun bindData(holder: RecyclerViewHolder, position: Int, p2: GoodsShareInfoEntity) {
        holder.containerView.findViewById<TextView>(R.id.goodsName).text = p2.goodsTitle
        stringBuilder.clear()
        // AliGoodsShare with both flags on gives four lines: price, tkl, url and invite code. Any
        // other type gets a labelled price line and no tkl.
        if (goodsShareType is GoodsShareActivity.GoodsShareType.AliGoodsShare) {
            stringBuilder.append(p2.priceText + "\n")
            stringBuilder.append(p2.tkl + "\n")
        } else {
            stringBuilder.append("【抢购价】:${p2.priceText}" + "\n")
        }
        if (mShowLink) {
            stringBuilder.append(p2.goodsUrl + "\n")
        }
        if (mShowInviteCode) {
            stringBuilder.append(p2.inviteCode + "\n")
        }
        // Drop the trailing line break
        stringBuilder.deleteCharAt(stringBuilder.lastIndex)
        holder.containerView.findViewById<JustTextView>(R.id.shareText).text = stringBuilder.toString()
        shareText = "${p2.goodsTitle}\n${holder.containerView.findViewById<JustTextView>(R.id.shareText).text}"
    }
}
