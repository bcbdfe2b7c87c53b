/*
 * Passes every string-typed result to the given callback, after BaseObserver's own onNext handling
 * has run.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

class IMvpKt26(private val callback: (BaseResult<String>) -> Unit) : BaseObserver<BaseResult<String>, String>() {
    override fun onNext(t: BaseResult<String>) {
        super.onNext(t)
        callback(t)
    }
}
