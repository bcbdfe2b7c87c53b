package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class CallbackObserver67(private val callback: (BaseResult)->Unit) :BaseObserver() {
    override fun onNext(t: BaseResult) {
        // BaseObserver handling runs first; the callback then gets the same result.
        super.onNext(t)
        callback(t)
    }

}
