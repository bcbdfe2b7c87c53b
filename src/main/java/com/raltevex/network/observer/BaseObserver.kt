/*
 * Implements every Observer callback as empty, so subclasses override only the events they handle;
 * errors are ignored unless a subclass overrides onError.
 */
package com.raltevex.network.observer

import com.raltevex.network.entity.BaseResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 网络请求结果的观察者，子类按需重写
 */
abstract class BaseObserver<R : BaseResult<out T>, T> : Observer<R> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: R) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
