/*
 * Forwards each BaseResult to the base observer's onNext, then invokes the stored callback with
 * it.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt43(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(result: BaseResult<Any>) {
        super.onNext(result)
        callback.invoke(result)
    }

}
