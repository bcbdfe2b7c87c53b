/*
 * Lists payment methods and hands the tapped item to callBackBlock. Each row shows the item's icon
 * and name. A row is marked selected when its type is Balance. If the saved balance is below
 * totalAmount, the Balance row is greyed out, shows a shortfall note and is disabled. The balance
 * is read once when the adapter is built, so it does not change while the list is shown.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.base.BaseAdapter
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog
import com.aldevio.taobaoke.entity.ModeOfPaymentItem
import com.aldevio.taobaoke.inject.ItemView
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.util.SavedData
import com.bumptech.glide.Glide
import com.noober.background.view.BLTextView

@ItemView(R.layout.item_list_dialog_mode_of_pay)
class ModeOfPaymentAdapter(
    val callBackBlock: (ModeOfPaymentItem) -> Unit,
    val totalAmount: Float = 0f
) :
    BaseAdapter<ModeOfPaymentItem>() {

    private var defaultMode: ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance =
        ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance
    private var unEnableTextColor: Int = Color.parseColor("#999999")
    private var unEnableImageColor: Int = Color.parseColor("#a0999999")
    private var textColor: Int = Color.parseColor("#ff333333")

    /**
     * The stored balance text is parsed to a Float. Text that cannot be parsed counts as 0, which
     * disables Balance whenever totalAmount is above 0.
     */
    private var balance = SavedData.getInstance().balance.toFloatOrNull() ?: 0f

    override fun bindData(holder: RecyclerViewHolder, position: Int, entity: ModeOfPaymentItem) {
        super.bindData(holder, position, entity)
        Glide.with(holder.itemView)
            .load(entity.iconRes)
            .into(holder.itemView.findViewById<ImageView>(R.id.image))
        holder.itemView.findViewById<BLTextView>(R.id.text)
            .isSelected = entity.type == defaultMode
        holder.itemView.findViewById<BLTextView>(R.id.text)
            .text = entity.type.name
        holder.itemView.findViewById<View>(R.id.divider)
            .visibility = if (position == data.size - 1) View.VISIBLE else View.INVISIBLE

        // For example, with a balance of 5 and a totalAmount of 10, the Balance row is greyed out
        // and its prompt shows the amount due. With the default totalAmount of 0, this branch
        // applies only if the balance is negative.
        if (entity.type is ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance && balance < totalAmount) {
            holder.itemView.findViewById<BLTextView>(R.id.text)
                .setTextColor(unEnableTextColor)
            holder.itemView.findViewById<BLTextView>(R.id.text)
                .text = (entity.type as ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance).let {
                "${it.name} (剩余${balance})"
            }
            holder.itemView.findViewById<ImageView>(R.id.image)
                .setColorFilter(unEnableImageColor)
            holder.itemView.findViewById<TextView>(R.id.prompt)
                .text = "需支付\u00a5${totalAmount},余额不足"
            holder.itemView.isEnabled = false
        } else {
            // Resets colours, the filter, the prompt and the enabled state, because a recycled
            // view may still carry the disabled look from an earlier Balance row.
            holder.itemView.findViewById<BLTextView>(R.id.text)
                .setTextColor(textColor)
            holder.itemView.findViewById<ImageView>(R.id.image)
                .setColorFilter(0)
            holder.itemView.findViewById<TextView>(R.id.prompt)
                .text = ""
            holder.itemView.isEnabled = true
        }
    }

    init {
        // Passes the item at the tapped position to callBackBlock.
        setOnItemClickListener { _, _, position ->
            callBackBlock(data[position])
        }
    }
}
