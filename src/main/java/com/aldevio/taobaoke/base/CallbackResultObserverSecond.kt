/*
 * Delivers each BaseResult from the stream to the supplied callback, once BaseObserver's onNext
 * has processed it, in that fixed order.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackResultObserverSecond(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>(){

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }

}
