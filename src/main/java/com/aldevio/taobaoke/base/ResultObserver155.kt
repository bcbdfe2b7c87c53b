package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultObserver155(private val callback: (BaseResult)->Unit)
    : BaseObserver(){
    /**
     * Passes each result to callback only after BaseObserver.onNext has run.
     */
    override fun onNext(t: BaseResult) {
        super.onNext(t)
        callback(t)
    }
}
