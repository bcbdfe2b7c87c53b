/*
 * Hands every result that reaches onNext to callback, after BaseObserver's own onNext has run.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver<R : BaseResult<T>, T>(val callback: (R) -> Unit) : BaseObserver<R, T>() {

    override fun onNext(t: R) {
        super.onNext(t)
        callback(t)
    }

}
