package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult

class DoTaskNoviceObserver : BaseObserver<BaseResult<Any>, Any>() {
    var failed = false

    override fun onNext(t: BaseResult<Any>) {
        super.onNext(t)
        // This also runs for mapped errors, which the caller marks through failed; the task then
        // stays saved.
        if (!failed) {
            SavedData.instance.task = ""
        }
    }
}
