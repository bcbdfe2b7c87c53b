package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * Hands each result to callback only after BaseObserver's own onNext has run.
 */
class CallbackObserver171(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(baseResult: BaseResult) {
        super.onNext(baseResult)
        callback(baseResult)
    }
}
