/*
 * Forwards each result this observer receives to the given callback, after BaseObserver's own
 * onNext has run on it.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpCallbackObserver2(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback.invoke(t)
    }
}
