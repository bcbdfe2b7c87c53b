package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt209(private val callback: (BaseResult) -> Unit) : BaseObserver() {

    /**
     * Runs base handling before handing the same result to callback.
     */
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback(t)
    }
}
