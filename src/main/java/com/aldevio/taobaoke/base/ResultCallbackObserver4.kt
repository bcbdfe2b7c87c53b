package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Observer that hands each received result on to the callback.
 */
class ResultCallbackObserver4(val callback: (BaseResult) -> Unit) : BaseObserver() {

    override fun onNext(t: BaseResult) {
        // Base handling runs before the callback sees the result.
        super.onNext(t)
        callback.invoke(t)
    }
}
