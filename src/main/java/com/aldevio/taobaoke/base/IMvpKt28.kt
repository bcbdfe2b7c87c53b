/*
 * Hands each untyped BaseResult to the callback once BaseObserver's onNext has processed it first.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt28(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
