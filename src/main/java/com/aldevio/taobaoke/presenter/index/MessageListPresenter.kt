/*
 * Presenter for the message list. Each method takes an observable from IndexModel, turns any
 * failure into a BaseResult with an error handler, and passes each result to one view callback.
 * Because errors arrive as ordinary items, the view's onGetMessageListData and onLookMessage
 * receive both successes and failures and must tell them apart by the result's code.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.handleDelay
import com.aldevio.taobaoke.contract.IndexContract
import com.aldevio.taobaoke.entity.MessageItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.IndexModel
import com.raltevex.network.entity.BaseResult

class MessageListPresenter(v : IndexContract.IMessageListView) : BasePresenter<IndexContract.IMessageListView,IndexModel>(v), IndexContract.IMessageListPresenter {
    /**
     * Both request methods read model with !!, so this must have run before either is called.
     */
    override fun createModel() {
        model = IndexModel()
    }

    override fun getMessageListData(httpRequest: HttpRequest) {
        val observable = model!!.getMessageListData(httpRequest)
        observable
                .handleDelay(this)
                .onErrorReturn(MessageListErrorHandler<Any, BaseResult<List<MessageItem>>>())
                .subscribe(object : BaseObserver<BaseResult<List<MessageItem>>, List<MessageItem>>(){
                    override fun onNext(t: BaseResult<List<MessageItem>>) {
                        super.onNext(t)
                        // When view is null, the result is dropped after the base observer has
                        // seen it.
                        view?.onGetMessageListData(t)
                    }
                })
    }

    override fun lookMessage(messageId: String, type: String) {
        val httpRequest = HttpRequest()
        httpRequest["id"] = messageId
        httpRequest["type"] = type
        val observable = model!!.lookMessage(httpRequest)
        observable
                .handleDelay(this)
                .onErrorReturn(LookMessageErrorHandler<Any, BaseResult<String>>())
                .subscribe(object : BaseObserver<BaseResult<String>, String>(){
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onLookMessage(t)
                    }
                })
    }
}
