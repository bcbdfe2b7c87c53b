/*
 * Passes each BaseResult from the stream to the supplied lambda, after BaseObserver's own onNext
 * handling has run.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver169(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(baseResult: BaseResult<Any>) {
        super.onNext(baseResult)
        callback(baseResult)
    }
}
