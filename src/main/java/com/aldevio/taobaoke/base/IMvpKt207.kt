/*
 * After BaseObserver's onNext has handled a BaseResult item, the same item is passed to the
 * callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt207(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
