package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

internal class ResultCallbackObserver(private val callback: (value: BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        // Base handling runs first, then the callback gets the same result.
        super.onNext(t)
        callback.invoke(t)
    }

}
