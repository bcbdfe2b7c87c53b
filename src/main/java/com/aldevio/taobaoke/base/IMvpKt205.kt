package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt205(private val callback: (BaseResult) -> Unit) : BaseObserver() {

    /**
     * Calls the base onNext first, then forwards the same result.
     */
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback(t)
    }
}
