/*
 * Passes each emitted result to BaseObserver's onNext first, then hands that same result to the
 * given callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver24<T : BaseResult<Any>>(private val callback: (T) -> Unit) : BaseObserver<T, Any>() {

    override fun onNext(t: T) {
        super.onNext(t)
        callback(t)
    }
}
