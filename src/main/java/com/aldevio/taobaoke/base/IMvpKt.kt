/*
 * Helpers for presenters: one reads a Gson-serialized result cached under a key in SavedData, and
 * the others wire a request Observable onto io and main threads. Each chain passes DelayConsumer
 * and DelayErrorConsumer the request start time and a duration, and hands its subscription to
 * AddSubscriptionConsumer with the presenter. handle and handleDelay turn errors into results with
 * ErrorToResultMapper, so their callback receives failures as well as successes; the Observable
 * extension only configures the chain and leaves subscribing and error handling to the caller.
 */
package com.aldevio.taobaoke.base

import com.aldevio.taobaoke.entity.SuperBaseResult
import com.aldevio.taobaoke.http.BaseObserver
import com.aldevio.taobaoke.util.SavedData
import com.raltevex.network.entity.BaseResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 读取本地缓存；ignoreRefreshInterval 为 false 时，缓存过期或请求未成功则返回 null
 */
inline fun <reified R : SuperBaseResult<out Any>> getLocalCacheData(
        key: String,
        ignoreRefreshInterval: Boolean = true
): R? {
    // A missing key yields the default empty string, which the blank check turns into null.
    val json = SavedData.instance.getString(key, "")
    if (json.isNullOrBlank()) {
        return null
    }
    var result: R? = null
    try {
        // Reified R lets the TypeToken capture R's full generic type for Gson; this works only
        // because the function is inline.
        val type = object : TypeToken<R>() {}.type
        val cache: R = Gson().fromJson(json, type)
        // Example: lastRefresh 1000 and now 6000 give elapsed 5000; with refreshInterval 3000 and
        // ignoreRefreshInterval false, null is returned.
        val elapsed = System.currentTimeMillis() - cache.lastRefresh
        if (!ignoreRefreshInterval) {
            if (elapsed > cache.refreshInterval) {
                return result
            }
            if (!cache.isSuccess()) {
                return result
            }
        }
        result = cache
    } catch (e: Throwable) {
    }
    // Also null when Gson throws, since the catch block swallows every Throwable.
    return result
}

/**
 * 延时加载
 */
fun < V : IBaseView<*>, R : BaseResult<T>, T> IBasePresenter<V>.handleDelay(
        observable: Observable<R>,
        duration: Long = 700,
        callback: (R) -> Unit
) {
    // Taken while the chain is built, which is also when it is subscribed below, so the delay
    // consumers measure from the request start.
    val requestTime = System.currentTimeMillis()
    // The delay consumers sit before observeOn, so they run on the io thread; onErrorReturn comes
    // last, so an error reaches callback as a result through onNext rather than as onError.
    observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(requestTime, duration))
            .doOnError(DelayErrorConsumer(requestTime, duration))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(ErrorToResultMapper<T, R>())
            .subscribe(CallbackObserver<R, T>(callback))
}

fun < V : IBaseView<*>, R : BaseResult<T>, T> IBasePresenter<V>.handle(
        observable: Observable<R>,
        callback: (R) -> Unit
) {
    // Same chain as handleDelay, but with a fixed 300 ms and an inline BaseObserver in place of
    // CallbackObserver.
    val requestTime = System.currentTimeMillis()
    observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .doOnNext(DelayConsumer(requestTime, 300))
            .doOnError(DelayErrorConsumer(requestTime, 300))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AddSubscriptionConsumer(this))
            .onErrorReturn(ErrorToResultMapper<T, R>())
            .subscribe(object : BaseObserver<R, T>(){
                override fun onNext(t: R) {
                    super.onNext(t)
                    callback(t)
                }
            })
}

/**
 * 延时加载：io 线程请求，结果至少在 startTime 之后 duration 毫秒才回到主线程，订阅交给 presenter 管理
 */
fun <R : BaseResult<*>> Observable<R>.handleDelay(
        presenter: IBasePresenter<*>,
        duration: Long = 700,
        startTime: Long = System.currentTimeMillis()
): Observable<R> = subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .doOnNext(DelayConsumer(startTime, duration))
        .doOnError(DelayErrorConsumer(startTime, duration))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(AddSubscriptionConsumer(presenter))
