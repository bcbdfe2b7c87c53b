/*
 * Adapts a callback lambda to BaseObserver, so every result reaches super.onNext first and then
 * the callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver79(private val callback: (BaseResult<Any>)->Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback.invoke(t)
    }
}
