package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

/**
 * Clears the saved task on every result, including error results from onErrorReturn.
 */
class DoTaskObserver : BaseObserver<BaseResult<Any>, Any?>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        SavedData.getInstance().task = ""
    }
}
