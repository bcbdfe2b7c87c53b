/*
 * Web-page load error state; it supplies only its layout and adds no behaviour when shown.
 */
package com.aldevio.taobaoke.loading.callback

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 网页加载出错的时候显示
 */
class WebPagerErrorCallback : Callback() {
    override fun contentLayoutRes(): Int = R.layout.include_loading_callback_web_page_error
}
