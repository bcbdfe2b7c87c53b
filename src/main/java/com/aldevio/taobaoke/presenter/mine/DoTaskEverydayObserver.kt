package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

class DoTaskEverydayObserver : BaseObserver<BaseResult<Any>, Any>() {
    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        // This also runs for mapped errors, so the task clears even when the call failed.
        SavedData.instance.task = ""
    }
}
