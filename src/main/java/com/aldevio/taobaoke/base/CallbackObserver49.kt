package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * 消息回调监听
 */
class CallbackObserver49(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(value: BaseResult) {
        // super.onNext runs first, so BaseObserver's handling precedes the callback.
        super.onNext(value)
        callback(value)
    }
}
