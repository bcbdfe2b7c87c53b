/*
 * Observer whose onNext first runs BaseObserver's own onNext handling and then passes the same
 * result to the supplied callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class DelayCallbackObserver(
        private val callback: (result: BaseResult<Any>) -> Unit
) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
