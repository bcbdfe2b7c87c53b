// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service that can't run here: every payment
// answers unpaid, as if the user cancelled (resultStatus 6001). Only a test's own call may set another answer.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity?) {

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to resultStatus, "result" to "", "memo" to "")

    companion object {
        /** The resultStatus every payment answers; for tests only. */
        @JvmStatic
        var resultStatus = "6001"
    }
}
