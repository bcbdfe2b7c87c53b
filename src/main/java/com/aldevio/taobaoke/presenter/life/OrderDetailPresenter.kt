/*
 * Runs the requests for the order-detail screen. Each method starts one model call on the IO
 * scheduler, holds its outcome until at least 300 ms after the call began, switches to the main
 * thread and passes the outcome to one view callback. Errors never reach the observer as errors,
 * because each chain's handler object turns them into a BaseResult with an error code, so every
 * view callback gets both successes and failures. The order-detail request uses model, while the
 * other four requests use mineModel. Each subscription is passed to addSubscription as soon as it
 * starts.
 */
package com.aldevio.taobaoke.presenter.life

import com.aldevio.taobaoke.base.BasePresenter
import com.aldevio.taobaoke.contract.LifeContract
import com.aldevio.taobaoke.entity.CustomerServiceEntity
import com.aldevio.taobaoke.entity.OrderDetailEntity
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.model.LifeModel
import com.aldevio.taobaoke.model.MineModel
import com.raltevex.network.entity.BaseResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * This suppression covers the casts from each handler's Function<Throwable, BaseResult<*>> to a
 * specific generic type. Because of type erasure, those casts cannot check the type argument at
 * runtime.
 */
@Suppress("UNCHECKED_CAST")
class OrderDetailPresenter(v: LifeContract.IOrderDetailView) : BasePresenter<LifeContract.IOrderDetailView, LifeModel>(v), LifeContract.IOrderDetailPresenter {

    /**
     * This is built with the presenter, apart from createModel, and serves the cancel,
     * confirm-receipt, refund-cancel and customer-service requests.
     */
    private val mineModel = MineModel()

    override fun createModel() {
        // Only getOrderDetailData uses model, through model!!, so calling it before this
        // assignment throws a NullPointerException.
        model = LifeModel()
    }

    override fun getOrderDetailData(parentOrderNo: String) {
        // The start time is taken when the method is called. The doOnNext and doOnError padding
        // below both measure from it.
        val currentTimeMillis = System.currentTimeMillis()
        // subscribeOn(Schedulers.io()) makes the request and the padding sleeps below run off the
        // main thread.
        model!!.getOrderDetailData(parentOrderNo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // hold results until at least 300 ms after the request started
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // For example, a reply at 120 ms sleeps 180 ms and is delivered at about 300
                    // ms, while a reply at 450 ms is not delayed. The sleep blocks an IO thread.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // Errors get the same padding before onErrorReturn converts them, so failure
                    // results also arrive no earlier than 300 ms.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(GetOrderDetailDataErrorHandler as Function<Throwable, BaseResult<OrderDetailEntity>>)
                .subscribe(object : BaseObserver<BaseResult<OrderDetailEntity>, OrderDetailEntity>() {
                    override fun onNext(t: BaseResult<OrderDetailEntity>) {
                        // The base observer's onNext runs before the view is told.
                        super.onNext(t)
                        // The safe call skips the callback when the view is null.
                        view?.onGetOrderDetailData(t)
                    }
                })
    }

    //取消订单
    override fun cancelSelfOperationOrder(orderId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // This uses the same pipeline as getOrderDetailData, but goes through mineModel, and
        // errors are mapped by CancelSelfOperationOrderErrorHandler.
        mineModel.cancelSelfOperationOrder(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    // Failures are padded to the same 300 ms minimum as successes.
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(CancelSelfOperationOrderErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // The view gets both success and mapped failure results here, and has to
                        // tell them apart by the result's code.
                        view?.onCancelSelfOperationOrder(t)
                    }
                })
    }

    //确认收货
    override fun confirmReceiveGoods(orderId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // This is the same padded IO-to-main-thread pipeline, with errors mapped by
        // ConfirmReceiveGoodsErrorHandler.
        mineModel.confirmReceiveGoods(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(ConfirmReceiveGoodsErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // This runs on the main thread for both outcomes, and is skipped if the
                        // view is null.
                        view?.onConfirmReceiveGoods(t)
                    }
                })

    }

    //取消退款
    override fun cancelDrawback(orderId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // The same pipeline again, with CancelDrawbackErrorHandler converting failures into
        // results.
        mineModel.cancelDrawback(orderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(CancelDrawbackErrorHandler as Function<Throwable, BaseResult<Any>>)
                .subscribe(object : BaseObserver<BaseResult<Any>, Any>() {
                    override fun onNext(t: BaseResult<Any>) {
                        super.onNext(t)
                        // Success and mapped error results both arrive here.
                        view?.onCancelDrawback(t)
                    }
                })
    }

    //获取客服
    override fun getCustomerServiceData() {
        val currentTimeMillis = System.currentTimeMillis()
        // This call takes no order id and follows the same padded pipeline, with errors mapped by
        // GetCustomerServiceDataErrorHandler.
        mineModel.getCustomerService()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .doOnError {
                    val elapsed = System.currentTimeMillis() - currentTimeMillis
                    if (elapsed < 300L) Thread.sleep(300L - elapsed)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { addSubscription(it) }
                .onErrorReturn(GetCustomerServiceDataErrorHandler as Function<Throwable, BaseResult<CustomerServiceEntity>>)
                .subscribe(object : BaseObserver<BaseResult<CustomerServiceEntity>, CustomerServiceEntity>() {
                    override fun onNext(t: BaseResult<CustomerServiceEntity>) {
                        super.onNext(t)
                        // The view receives a BaseResult<CustomerServiceEntity> whether the
                        // request succeeded or was converted from an error.
                        view?.onGetCustomerServiceData(t)
                    }
                })
    }
}
