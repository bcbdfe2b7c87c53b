/*
 * Plain state that shows only its fixed layout, with nothing to configure.
 */
package com.aldevio.taobaoke.loading.callback

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.loading.Callback

/**
 * 描述：数据加载中页面
 */
class LoadingCallback : Callback() {
    override fun contentLayoutRes() = R.layout.include_loading_callback_loading_view
}
