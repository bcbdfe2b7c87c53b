/*
 * Success state that hands its content view, when that view is a ViewGroup, to a caller-supplied
 * block each time the state is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 申请售后 成功
 */
class ApplyDrawbackSuccessCallback : Callback() {
    /**
     * Runs with the content view as receiver; the default does nothing.
     */
    var showViewBlock  : (ViewGroup.() -> Unit) = {
    }

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        (contentView as? ViewGroup)?.also(showViewBlock)
    }

    override fun contentLayoutRes() = R.layout.include_loading_callback_apply_drawback_success
}
