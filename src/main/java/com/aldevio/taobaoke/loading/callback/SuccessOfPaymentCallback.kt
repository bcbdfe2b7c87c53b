/*
 * Payment-success page that passes its inflated root ViewGroup to showViewBlock every time it is
 * shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 支付成功page
 */
class SuccessOfPaymentCallback : Callback() {

    /**
     * Defaults to a no-op, so an unassigned block leaves the layout as inflated.
     */
    var showViewBlock: (ViewGroup) -> Unit = {}

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        (contentView as? ViewGroup)?.let { showViewBlock(it) }
    }

    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_payment_success
}
