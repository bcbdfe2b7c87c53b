/*
 * Regular-user content page whose layout is filled by showViewBlock each time the page is shown.
 */
package com.aldevio.taobaoke.loading.callback

import android.view.ViewGroup
import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 普通用户的内容显示
 */
class UsualUserCallback : Callback() {

    /**
     * Receiver lambda: inside the block, this is the root ViewGroup, and calling it with it passes
     * that receiver.
     */
    var showViewBlock: ViewGroup.() -> Unit = {}

    override fun onShowCallbackView() {
        super.onShowCallbackView()
        (contentView as? ViewGroup)?.let { showViewBlock(it) }
    }

    override fun contentLayoutRes(): Int = R.layout.include_fragment_mine_content_normal
}
