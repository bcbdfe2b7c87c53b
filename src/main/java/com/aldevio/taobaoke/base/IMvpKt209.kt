/*
 * Each BaseResult item first goes through BaseObserver's onNext, and then to the given callback.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt209(private val callback: (BaseResult<Any>) -> Unit) : BaseObserver<BaseResult<Any>, Any>() {

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        callback(t)
    }
}
