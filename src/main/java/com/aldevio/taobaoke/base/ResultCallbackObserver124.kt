/*
 * Wraps a lambda as a BaseObserver: every emitted result first runs BaseObserver's onNext handling
 * and is then handed to the callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultCallbackObserver124(val callback: (BaseResult<Any>) -> Unit) :
    BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(result: BaseResult<Any>) {
        super.onNext(result)
        callback.invoke(result)
    }
}
