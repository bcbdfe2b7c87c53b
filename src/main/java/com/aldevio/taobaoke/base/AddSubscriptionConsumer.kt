/*
 * Forwards every Disposable it accepts to the given presenter's addSubscription, which registers
 * that subscription with the presenter.
 */
package com.aldevio.taobaoke.base

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AddSubscriptionConsumer(private val presenter: IBasePresenter<*>) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        presenter.addSubscription(disposable)
    }
}
