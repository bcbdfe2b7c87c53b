/*
 * Lets a plain lambda receive results: onNext calls the BaseObserver handling first and only then
 * invokes the callback with that BaseResult<Any>.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver3(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback.invoke(t)
    }

}
