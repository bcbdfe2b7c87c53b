/*
 * Presenter base that holds its view only through a weak reference and collects Rx subscriptions
 * in one CompositeDisposable, so detachView can drop the view and model and dispose all pending
 * work.
 */
package com.aldevio.taobaoke.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 *  V : 实现BaseView接口的view
 */
abstract class BasePresenter<V : IBaseView<out IBasePresenter<V>>, M : IBaseModel>(v: V) :
    IBasePresenter<V> {

    private var wRef: WeakReference<V>? = null

    protected val view: V?
        get() = wRef?.get()

    // 添加网络请求以便于取消
    protected var compositeDisposable: CompositeDisposable? = null
    protected var model: M? = null

    init {
        // createModel runs from the constructor before attachView, so subclass property
        // initializers have not run yet when it executes.
        createModel()
        attachView(v)
        compositeDisposable = CompositeDisposable()
    }

    override fun attachView(v: V) {
        wRef = WeakReference(v)
    }

    override fun addSubscription(disposable: Disposable?) {
        if (disposable==null) return
        compositeDisposable?.add(disposable)
    }

    protected inline fun addSubscription(block:()->Disposable){
        addSubscription(block())
    }

    /**
     * 解除与绑定UI的绑定关系[V]
     */
    override fun detachView() {
        wRef?.clear()
        wRef = null
        model = null
        //及时清除引用
        compositeDisposable?.clear()
        // After this, addSubscription ignores new disposables because the composite is null.
        compositeDisposable = null
    }


}
