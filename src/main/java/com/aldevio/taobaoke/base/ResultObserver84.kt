package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultObserver84(
     private val callback : (BaseResult) -> Unit
) : BaseObserver<BaseResult> () {

    override fun onNext(t: BaseResult) {
        // The base handling runs first, then the callback receives the same result.
        super.onNext(t)
        callback(t)
    }

}
