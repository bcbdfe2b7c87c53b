package com.aldevio.taobaoke.base

import io.reactivex.disposables.Disposable

/**
 * Because V is contravariant, a presenter accepting a general view type can be used where a more
 * specific one is expected.
 */
interface IBasePresenter<in V : IBaseView<*>> {
    /**
     * 创建[M]
     * 时机：在attachView()之前，wRef未生成，P未持有V
     */
    fun createModel()

    /**
     * 建立 v 和 P 之间的关联
     * @param v v
     */
    fun attachView(v: V)

    /**
     * 添加Rx的请求
     * @param disposable 网络请求
     */
    fun addSubscription(disposable: Disposable?)

    /**
     * 取消与 V 之间的绑定
     */
    fun detachView()


}
