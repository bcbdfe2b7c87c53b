/*
 * Passes each BaseResult to BaseObserver's onNext before invoking the callback given at
 * construction with the same object.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * 先交给BaseObserver处理，再把结果传给回调
 */
class ResultCallbackObserver238(private val callback: (resultData: BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(baseResult: BaseResult<Any>) {
        super.onNext(baseResult)
        callback(baseResult)
    }
}
