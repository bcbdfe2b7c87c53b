/*
 * Observer that runs the base onNext handling for each BaseResult, then passes that same result to
 * the supplied callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver5(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(value: BaseResult<Any>) {
        super.onNext(value)
        callback(value)
    }
}
