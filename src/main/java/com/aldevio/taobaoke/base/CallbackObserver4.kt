/*
 * Forwards each BaseResult received in onNext to the given callback, after BaseObserver's onNext
 * has run.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver4(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
