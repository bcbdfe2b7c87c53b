package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Observer that forwards each received result to the callback.
 */
class IMvpCallbackObserver143
(private val callback: (baseResult: BaseResult) -> Unit) : BaseObserver() {
    override fun onNext(t: BaseResult) {
        // BaseObserver's own onNext handling runs before the callback sees the result.
        super.onNext(t)
        callback.invoke(t)
    }
}
