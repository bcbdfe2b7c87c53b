/*
 * Delivers each BaseResult to the given callback, after the parent BaseObserver has handled it in
 * onNext.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver7(private val callback: (BaseResult<Any>)->Unit) :BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }

}
