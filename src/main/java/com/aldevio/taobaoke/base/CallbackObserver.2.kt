/*
 * Wraps a callback as a BaseObserver: each item reaching onNext first runs the base handling, then
 * is handed to the lambda.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback.invoke(t)
    }

}
