package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class ResultCallbackObserver127(val callback: (BaseResult) -> Unit) :
    BaseObserver<BaseResult>() {

    /**
     * Base handling runs first; callback then receives every result, whatever its code.
     */
    override fun onNext(result: BaseResult) {
        super.onNext(result)
        callback.invoke(result)
    }
}
