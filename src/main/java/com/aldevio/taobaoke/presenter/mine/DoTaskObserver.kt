package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

/**
 * Clears the saved task on every result except error results from onErrorReturn, which the caller
 * marks through failed.
 */
class DoTaskObserver : BaseObserver<BaseResult<Any>, Any?>() {
    var failed = false

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        if (!failed) {
            SavedData.getInstance().task = ""
        }
    }
}
