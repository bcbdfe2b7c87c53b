package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.http.BaseObserver
import com.raltevex.network.entity.BaseResult

/**
 * 先交给BaseObserver处理，再把结果传给回调
 */
class ResultCallbackObserver238(private val callback: (resultData: BaseResult) -> Unit) : BaseObserver<BaseResult>() {
    /**
     * BaseObserver's handling runs first; if it throws, the callback is skipped.
     */
    override fun onNext(baseResult: BaseResult) {
        super.onNext(baseResult)
        callback(baseResult)
    }
}
