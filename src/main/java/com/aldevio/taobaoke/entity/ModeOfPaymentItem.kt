/*
 * Describes one payment option for the chooser dialog: its icon resource, payment type and checked
 * state.
 */
package com.aldevio.taobaoke.entity

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.dialog.ChooseModeOfPaymentDialog

/**
 * The defaults describe an unchecked balance option with the balance icon, so ModeOfPaymentItem()
 * needs no arguments.
 */
class ModeOfPaymentItem(
    var iconRes: Int = R.mipmap.ic_pay_order_by_balance,
    var type: ChooseModeOfPaymentDialog.ModeOfPaymentType = ChooseModeOfPaymentDialog.ModeOfPaymentType.Balance,
    var checked: Boolean = false
)
