/*
 * Payment-success page for a balance top-up; callers fill its layout through showViewBlock, which
 * runs each time the page is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 充值余额时的支付成功页面
 */
class SuccessOfPaymentAtTopUpBalanceCallback : Callback() {

    var showViewBlock: (ViewGroup) -> Unit = {}

    override fun onShowCallbackView() {
        // Runs after the base hook, and is skipped unless contentView is a ViewGroup.
        super.onShowCallbackView()
        (contentView as? ViewGroup)?.let { showViewBlock(it) }
    }

    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_top_up_balance_success
}
