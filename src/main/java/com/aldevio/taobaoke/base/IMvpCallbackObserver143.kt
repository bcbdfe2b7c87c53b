package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Observer that forwards each received result to the callback.
 */
class IMvpCallbackObserver143
(private val callback: (baseResult: BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        // BaseObserver's own onNext handling runs before the callback sees the result.
        super.onNext(t)
        callback.invoke(t)
    }
}
