/*
 * Runs BaseObserver's onNext for each BaseResult, then hands that same item to the supplied
 * callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt205(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
