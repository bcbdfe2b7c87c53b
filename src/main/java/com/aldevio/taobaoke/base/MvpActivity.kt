/*
 * Base activity for MVP views. It creates its presenter before the superclass onCreate runs and
 * calls initData exactly once, either during onCreate or on the first onResume, depending on
 * lazyLoadData. It also keeps at most one ProgressDialog in progressDialog. On destroy it detaches
 * the presenter and dismisses that dialog.
 */
package com.aldevio.taobaoke.base

import android.os.Bundle
import com.aldevio.taobaoke.dialog.ProgressDialog

abstract class MvpActivity<P : IBasePresenter<*>> : BaseActivity(), IBaseView<P> {

    protected var mHasLoadData: Boolean = false //该标志用于判断Activity是否已初始化数据了,若已初始化则下次不再做初始化动作(如懒加载时只初始化一次数据)
    private var attachActivity: BaseActivity? = null
    protected var progressDialog: ProgressDialog? = null
    var mPresenter: P? = null //mPresenter作为该Activity的presenter暴露给外部方便操作presenter
        protected set
    /**
     * 是否懒加载数据(如果开启则在onResume时才初始化数据,否则在onCreate时就初始化数据)
     */
    protected var lazyLoadData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        //创建一个presenter让给每个Activity,之后该Activity基于自己的presenter做操作
        mPresenter = createPresenter()
        // The presenter is assigned before super.onCreate, so mPresenter is already set while the
        // superclass onCreate runs.
        super.onCreate(savedInstanceState)
        /*初始化数据(只有当一个页面未初始化数据的时候才去初始化数据)*/
        if (!mHasLoadData && !lazyLoadData) {
            initData()
            mHasLoadData = true
        }
    }

    override fun onResume() {
        super.onResume()
        // When lazyLoadData is true, the first onResume loads the data, and mHasLoadData stops
        // later resumes from calling initData again.
        if (!mHasLoadData && lazyLoadData) {
            initData()
            mHasLoadData = true
        }
    }

    /**
     * Activity销毁时解除presenter与View的绑定并关闭进度框
     */
    override fun onDestroy() {
        super.onDestroy()
        attachActivity = null
        mPresenter?.detachView()
        progressDialog?.run {
            dismiss()
        }
        progressDialog = null
    }

    override fun showProgressDialog(message: String) {
        // A new dialog is built only when there is none or the current one is hidden. A dialog
        // that is already showing just has its text updated, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null || !progressDialog!!.isShowing) {
            progressDialog = ProgressDialog(this, message)
            progressDialog?.showPopupWindow()
        } else {
            progressDialog?.setDialogMessage(message)
        }
    }

    override fun hideProgressDialog() {
        progressDialog?.run {
            dismiss()
            // The reference is cleared after dismissing, so the next showProgressDialog builds a
            // new dialog.
            progressDialog = null
        }
    }

    /**
     * Empty by default. Subclasses override it to load their data, and the lifecycle methods above
     * call it at most once.
     */
    override fun initData() {
    }

}
