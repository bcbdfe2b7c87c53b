/*
 * Renders bill rows for a BaseQuickAdapter list. convert sets the order number, order time and
 * status text, and setModeOfPaymentAndMoney sets the payment line and the signed amount.
 * incomeOrPay decides the status wording, the amount colour and the sign. modeOfPayment decides
 * whether the money view or the coin view is shown.
 */
package com.aldevio.taobaoke.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.BillEntity
import com.aldevio.taobaoke.recycler.RecyclerViewHolder
import com.aldevio.taobaoke.widget.ResizeDrawableTextView
import com.chad.library.adapter.base.BaseQuickAdapter

open class BillAdapter : BaseQuickAdapter<BillEntity, RecyclerViewHolder>(R.layout.item_list_bill_content) {
    /**
     * Red is used for the amount of "reduce" (completed) bills. The dark grey below is used for
     * "plus" (refunded) bills.
     */
    private val completeTextColor = Color.parseColor("#FFCE0000")
    private val drawbackTextColor = Color.parseColor("#FF333333")

    override fun convert(holder: RecyclerViewHolder, item: BillEntity) {
        setModeOfPaymentAndMoney(holder, item)
        holder.orderNo.text = "订单号 ${item.orderNo}"
        holder.orderTime.text = "下单时间 ${item.createTime}"

        // "reduce" maps to completed and "plus" to refunded. Any other value leaves only the
        // prefix, so the text reads "订单状态 " with nothing after it.
        val orderStatus = when (item.incomeOrPay) {
            "reduce" -> {
                holder.amount.setTextColor(completeTextColor)
                "已完成"
            }
            "plus" -> {
                holder.amount.setTextColor(drawbackTextColor)
                "已退款"
            }
            else -> {
                ""
            }
        }
        holder.orderStatus.text = "订单状态 $orderStatus"
    }

    private fun setModeOfPaymentAndMoney(holder: RecyclerViewHolder, item: BillEntity) {
        // Only "reduce" counts as a deduction; every other value gets "+".
        val sign = if (item.incomeOrPay == "reduce") {
            "-"
        } else {
            "+"
        }
        item.modeOfPayment.let {
            // 1.支付宝支付 2.微信支付 3.余额支付 4.系统币支付
            when (it) {
                1 -> {
                    // 支付宝支付
                    holder.paymentByMoney.visibility = View.VISIBLE
                    holder.paymentByCoin.visibility = View.INVISIBLE
                    holder.paymentByMoney.text = "支付宝支付 ¥${item.totalAmount}"
                    // For a "reduce" bill of 12.5 paid by Alipay, this reads "- ¥12.5".
                    holder.amount.text = "$sign ¥${item.totalAmount}"
                }
                2 -> {
                    // 微信支付
                    holder.paymentByMoney.visibility = View.VISIBLE
                    holder.paymentByCoin.visibility = View.INVISIBLE
                    holder.paymentByMoney.text = "微信支付 ¥${item.totalAmount}"
                    holder.amount.text = "$sign ¥${item.totalAmount}"
                }
                3 -> {
                    // 余额支付
                    holder.paymentByMoney.visibility = View.VISIBLE
                    holder.paymentByCoin.visibility = View.INVISIBLE
                    holder.paymentByMoney.text = "余额支付 ¥${item.totalAmount}"
                    holder.amount.text = "$sign ¥${item.totalAmount}"
                }
                4 -> {
                    // 系统币支付
                    holder.paymentByMoney.visibility = View.INVISIBLE
                    holder.paymentByCoin.visibility = View.VISIBLE
                    // Coin payments show the coin count instead of the money total, and drop the ¥
                    // sign. For example, 300 coins on a "reduce" bill gives "- 300".
                    holder.paymentByCoin.text = item.totalCoin.toString()
                    holder.amount.text = "$sign ${item.totalCoin}"
                }
                5 -> {
                    // 中奖商品免费
                    holder.paymentByMoney.visibility = View.VISIBLE
                    holder.paymentByCoin.visibility = View.INVISIBLE
                    holder.paymentByMoney.text = "中奖商品免费"
                    // Prize items put the same free text in both views and carry no sign.
                    holder.amount.text = "中奖商品免费"
                }
            }
        }
    }

    /**
     * paymentByCoin is typed as ResizeDrawableTextView, so the view with that id in the layout
     * must be of that class, or the cast fails on access.
     */
    private val RecyclerViewHolder.paymentByMoney: TextView
        get() = containerView.findViewById(R.id.paymentByMoney)
    private val RecyclerViewHolder.paymentByCoin: ResizeDrawableTextView
        get() = containerView.findViewById(R.id.paymentByCoin)
    private val RecyclerViewHolder.orderNo: TextView
        get() = containerView.findViewById(R.id.orderNo)
    private val RecyclerViewHolder.orderTime: TextView
        get() = containerView.findViewById(R.id.orderTime)
    private val RecyclerViewHolder.orderStatus: TextView
        get() = containerView.findViewById(R.id.orderStatus)
    private val RecyclerViewHolder.amount: TextView
        get() = containerView.findViewById(R.id.amount)
}
