/*
 * Passes each emitted BaseResult to the constructor's callback, after BaseObserver's own onNext
 * has handled it first.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultObserver81(
     private val callback : (BaseResult<Any>) -> Unit
) : BaseObserver<BaseResult<Any>, Any> () {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }

}
