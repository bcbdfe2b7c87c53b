/*
 * Runs the address screen's three requests, city list, delete and add-or-modify, through the same
 * RxJava chain and hands each result to the view. Each chain makes its network call on the io
 * scheduler and switches to the main thread. It then uses onErrorReturn with its own error
 * handler, so a failure reaches onNext as a BaseResult with an error code instead of reaching
 * onError. Each request dereferences model with !!, so calling one before createModel has run
 * throws.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.AddSubscriptionConsumer
import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.base.DelayConsumer
import com.aldevio.taobaoke.base.DelayErrorConsumer
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.CityItem
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.http.HttpRequest
import com.aldevio.taobaoke.model.LifeModel
import com.raltevex.network.entity.BaseResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditShippingAddressPresenter(v: LifeContract.IEditShippingAddressView) :
    BasePresenter<LifeContract.IEditShippingAddressView, LifeModel>(v),
    LifeContract.IEditShippingAddressPresenter {
    override fun createModel() {
        model = LifeModel()
    }

    override fun getCityListData() {

        // Order in the chain matters. doOnNext and doOnError sit before observeOn, so they run on
        // the io thread. onErrorReturn sits after observeOn, so the error handler and the observer
        // run on the main thread.
        val observable = model!!.getCityListData()
        // Taken when the request starts, not when data arrives. It is passed with 300 to both
        // consumers, while the two address writes use 700.
        val now = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(now, 300))
            .doOnError(DelayErrorConsumer(now, 300))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(GetCityListErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<List<CityItem>>, List<CityItem>>() {

                override fun onNext(t: BaseResult<List<CityItem>>) {
                    // BaseObserver's own onNext runs first. The view is then called for real
                    // replies and converted errors alike, and the call is skipped if the view is
                    // null.
                    super.onNext(t)
                    view?.onGetCityListData(t)
                }
            })

    }

    override fun deleteAddress(addressId: String) {

        // Same chain as getCityListData, but with 700 instead of 300 and DeleteAddressErrorHandler
        // turning failures into a BaseResult<Any>.
        val observable = model!!.deleteShippingAddress(addressId)
        val now = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(now, 700))
            .doOnError(DelayErrorConsumer(now, 700))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(DeleteAddressErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {

                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    view?.onDeleteAddress(t)
                }
            })
    }

    override fun editShippingAddress(httpRequest: HttpRequest) {
        // The request object goes to addOrModifyShippingAddress as given. Failures are converted
        // by EditShippingAddressErrorHandler and reported through onEditShippingAddress, the same
        // as a success.
        val observable = model!!.addOrModifyShippingAddress(httpRequest)
        val now = System.currentTimeMillis()
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(now, 700))
            .doOnError(DelayErrorConsumer(now, 700))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(EditShippingAddressErrorHandler)
            .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {

                override fun onNext(t: BaseResult<Any>) {
                    super.onNext(t)
                    view?.onEditShippingAddress(t)
                }
            })
    }
}
