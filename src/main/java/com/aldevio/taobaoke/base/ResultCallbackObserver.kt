package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Observer that hands each received result on to the callback.
 */
class ResultCallbackObserver(val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        // Base handling runs before the callback sees the result.
        super.onNext(t)
        callback.invoke(t)
    }
}
