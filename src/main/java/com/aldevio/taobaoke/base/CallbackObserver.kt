/*
 * Observer that hands each BaseResult to the constructor callback, after BaseObserver's own onNext
 * handling has run first.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * 默认设置过BaseResult的Observer，收到结果后交给callback
 */
class CallbackObserver(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback.invoke(t)
    }
}
