/*
 * Runs the collected-goods list request and the un-collect request through MineModel and hands
 * each outcome, success or failure, to ICollectView as a BaseResult. Both methods build the same
 * RxJava chain. The request runs on the io scheduler and delivery moves to the main thread. A
 * mapper object turns errors into results, and the subscription is passed to
 * AddSubscriptionConsumer together with this presenter.
 */
package com.aldevio.taobaoke.presenter.mine

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.contract.MineContract
import com.aldevio.taobaoke.entity.GoodsItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CollectPresenter(v: MineContract.ICollectView) : BasePresenter<MineContract.ICollectView, MineModel>(v), MineContract.ICollectPresenter {

    /**
     * The request methods below dereference model with !!, so they throw NullPointerException if
     * called while model is still unset.
     */
    override fun createModel() {
        model = MineModel()
    }

    override fun getCollectGoodsListData(httpRequest: HttpRequest) {
        val result = model!!.getCollectGoodsListData(httpRequest)
        // This timestamp is taken before subscribing and is passed with 300 to both delay
        // consumers. Those consumers sit before observeOn, so they run on the io thread.
        val currentTimeMillis = System.currentTimeMillis()
        // onErrorReturn comes after observeOn, so the mapper runs on the main thread. Because it
        // turns each error into an item, failures reach onNext and the view through the same
        // callback as successes.
        result.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis,300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(CollectGoodsListErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<List<GoodsItem>>, List<GoodsItem>>() {
                    override fun onNext(t: BaseResult<List<GoodsItem>>) {
                        super.onNext(t)
                        // view is nullable, so a result that arrives while no view is attached is
                        // dropped.
                        view?.onGetCollectGoodsListData(t)
                    }
                })
    }

    override fun unCollectGoods(goodsId: String?) {
        // goodsId may be null and is passed to the model unchanged.
        val result = model!!.unCollectGoods(goodsId)
        val currentTimeMillis = System.currentTimeMillis()
        result.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(DelayConsumer(currentTimeMillis, 300))
                .doOnError(DelayErrorConsumer(currentTimeMillis,300))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AddSubscriptionConsumer(this))
                .onErrorReturn(UnCollectGoodsErrorMapper)
                .subscribe(object : BaseObserver<BaseResult<String>, String>() {
                    override fun onNext(t: BaseResult<String>) {
                        super.onNext(t)
                        view?.onUnCollectGoods(t)
                    }
                })
    }
}
