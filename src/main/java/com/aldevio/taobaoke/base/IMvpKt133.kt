package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Observer that hands each BaseResult to the given callback.
 */
class IMvpKt133(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(t: BaseResult) {
        // Base handling runs before the callback sees the result.
        super.onNext(t)
        callback(t)
    }
}
