package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpCallbackObserver(
        private val callback: (result: BaseResult) -> Unit
) : BaseObserver() {

    /**
     * BaseObserver's onNext runs before the callback receives the result.
     */
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback(t)
    }
}
