/*
 * Passes each BaseResult to the callback, but only after BaseObserver's own onNext has handled it.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultObserver149(private val callback: (BaseResult<Any>)->Unit)
    : BaseObserver<BaseResult<Any>, Any>(){
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
