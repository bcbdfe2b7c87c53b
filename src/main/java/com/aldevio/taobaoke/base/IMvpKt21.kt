package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt21(private val callback: (BaseResult) -> Unit) : BaseObserver() {

    /**
     * Base onNext runs first, then callback gets the same result.
     */
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback(t)
    }
}
