/*
 * After the inherited onNext handling runs, each BaseResult<Any> received is forwarded unchanged
 * to the callback supplied at construction.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * 默认设置过BaseResult的Observer，收到结果后交给callback
 */
class CallbackObserver3(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback.invoke(t)
    }
}
