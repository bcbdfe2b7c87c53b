package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver52(private val callback: (BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    override fun onNext(value: BaseResult) {
        // super.onNext runs first, so BaseObserver's handling precedes the callback.
        super.onNext(value)
        callback(value)
    }
}
