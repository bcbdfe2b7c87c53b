/*
 * Shared constants for the network layer: agreement page addresses, tags that record where a
 * payment was started, a fallback image resource, and timing and status values.
 */
package com.aldevio.taobaoke.http

import com.aldevio.taobaoke.R

object Constants {

    const val URL_REGISTER_AGREEMENT = "https://api.appservice.example/api/common/regServicePolicy"
    const val URL_TRANSACTION_AGREEMENT = "https://api.appservice.example/api/common/agreementAndRule"
    const val URL_PRIVACY_AGREEMENT =
            "http://cdn.appservice.example/600userPrivccy.html"

    const val payIntentFilterAction = "com.aldevio.taobaoke.pay"
    const val payAtOrderList = "order_list"
    const val payAtOrderDetail = "order_detail"
    const val payAtConfirmOrder = "confirm_order"
    const val payAtBuyInviteCode = "buy_invite_code"
    const val payAtTopUpBalance = "top_up_balance"

    /**
     * Mutable and shared: it holds one of the payAt tags for the payment in progress and starts as
     * payAtConfirmOrder.
     */
    var locationOfPay = payAtConfirmOrder

    @JvmField
    val safeImageRes = R.drawable.yw_1222

    /**
     * Milliseconds.
     */
    const val loadingWaitTime = 700L

    const val SUCCESS = 1
}
