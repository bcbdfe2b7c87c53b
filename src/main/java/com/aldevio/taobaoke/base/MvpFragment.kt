/*
 * Base fragment for MVP views. It creates its presenter in onCreate before the superclass runs,
 * calls initData only on the first onResume and detaches the presenter in onDestroy. Progress
 * dialog requests go to the host activity.
 */
package com.aldevio.taobaoke.base

import android.os.Bundle

abstract class MvpFragment<P : IBasePresenter<*>> : BaseFragment(), IBaseView<P> {

    protected var mHasLoadData: Boolean = false //该标志用于判断Fragment是否已初始化数据了,若已初始化则下次不再做初始化动作(如懒加载时只初始化一次数据)
    var mPresenter: P? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!mHasLoadData) {
            // The flag is set before initData runs, so data loading starts only once for each
            // fragment instance.
            mHasLoadData = true
            initData()
        }
    }

    /**
     * 关闭Fragment时解除presenter与View的绑定
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
    }

    /**
     * If attachAty is null or not an MvpActivity, the safe cast yields null and nothing is shown.
     */
    override fun showProgressDialog(message: String) {
        (attachAty as? MvpActivity<*>)?.showProgressDialog(message)
    }

    override fun hideProgressDialog() {
        (attachAty as? MvpActivity<*>)?.hideProgressDialog()
    }

    override fun initData() {}

}
