/*
 * Presenter for the message overview. getMessageGeneralViewData loads data through IndexModel,
 * turns any error into a BaseResult with MessageErrorHandler, and hands each result, success or
 * failure, to the view's onGetMessageGeneralViewData.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.MessageGeneralViewEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.IndexModel
import com.raltevex.network.entity.BaseResult

class MessagePresenter(v : IndexContract.IMessageView) : BasePresenter<IndexContract.IMessageView,IndexModel>(v),IndexContract.IMessagePresenter {
    /**
     * Must run before getMessageGeneralViewData, which dereferences model with !!.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getMessageGeneralViewData() {
        val observable = model!!.getMessageGeneralViewData()
        observable
                .handleDelay(this)
                .onErrorReturn(MessageErrorHandler<Any, BaseResult<MessageGeneralViewEntity>>())
                .subscribe(object : BaseObserver<BaseResult<MessageGeneralViewEntity>,MessageGeneralViewEntity>(){
                    override fun onNext(t: BaseResult<MessageGeneralViewEntity>) {
                        super.onNext(t)
                        // Skipped when view is null, after BaseObserver's own onNext has handled
                        // the result.
                        view?.onGetMessageGeneralViewData(t)
                    }
                })
    }
}
