/*
 * Observer that lets BaseObserver handle each emitted BaseResult first, then hands the same value
 * to the callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver90(private val callback: (r: BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(value: BaseResult<Any>) {
        super.onNext(value)
        callback.invoke(value)
    }
}
