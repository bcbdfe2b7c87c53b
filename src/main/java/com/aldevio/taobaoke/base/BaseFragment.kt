/*
 * Base fragment that inflates its layout from CommonUtil.getContentViewLayoutRes for the subclass
 * and keeps that view for the fragment's lifetime, so returning from the back stack reuses it and
 * initView runs only once. An optional LoadingService can be registered on a child content view.
 * Activity starts go through the host so that a BaseActivity can apply its transition animation.
 */
package com.aldevio.taobaoke.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.aldevio.taobaoke.loading.Loading
import com.aldevio.taobaoke.loading.LoadingService
import com.aldevio.taobaoke.util.CommonUtil

abstract class BaseFragment : Fragment() {

    protected var mFragmentView: View? = null
    var attachAty: Activity? = null
        protected set
    /**
     * Becomes true once onCreateView finds a kept view and is never reset, so initView is skipped
     * on every later view creation.
     */
    private var hasInit = false
    protected var loadingService: LoadingService? = null

    /**
     * 获取Activity，fragment multi belong a activity
     * @param context context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context is cast to Activity, so attaching to a non-Activity context throws
        // ClassCastException.
        attachAty = context as Activity
    }

    protected fun configLoading(
        contentView: View,
        block: LoadingService.() -> Unit = {}
    ) {
        // Only the first successful registration is kept; if register returns null, the field
        // stays null and a later call tries again.
        if (loadingService == null) {
            if (mFragmentView == contentView) {
                throw IllegalArgumentException("contentView mustn't be rootView")
            }
            val loadingService = Loading.default.register(contentView)
            loadingService?.let { block(it) }
            this.loadingService = loadingService
        }
    }

    /**
     * JvmName is needed because this extension compiles to the same JVM signature as
     * configLoading(View, block).
     */
    @JvmName("configLoadingOn")
    protected infix fun View.configLoading(block: LoadingService.() -> Unit) = configLoading(this, block)

    protected fun createAndConfigLoading(
        contentView: View,
        builder: Loading.Builder,
        block: LoadingService.() -> Unit
    ) {
        // Follows the same rules as configLoading, but registers through the given builder instead
        // of Loading.default.
        if (loadingService == null) {
            if (mFragmentView == contentView) {
                throw IllegalArgumentException("contentView mustn't be rootView")
            }
            val loadingService =
                builder.build().register(contentView)
            loadingService?.let { block(it) }
            this.loadingService = loadingService
        }
    }

    /**
     * 在此做界面的初始化
     */
    abstract fun initView()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (null != mFragmentView) {
            hasInit = true
        } else {
            mFragmentView = inflater.inflate(
                CommonUtil.getContentViewLayoutRes(this::class.java), container, false
            )
        }
        return mFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!hasInit) {
            initView()
        }
    }

    override fun onDestroyView() {
        // The kept view is detached from its old parent here, because adding a view that still has
        // a parent to a new container throws.
        super.onDestroyView()
        (mFragmentView?.parent as? ViewGroup)?.removeView(mFragmentView)
    }

    override fun onDestroy() {
        super.onDestroy()
        mFragmentView = null
    }


    /**
     * 封装的统一跳转动画方法
     * @param javaClass class
     */
    open fun jumpActivity(javaClass: Class<out Activity>) {
        val intent = Intent(attachAty, javaClass)
        startActivityWithAnimation(intent)
    }

    /**
     * Activity 间的跳转动画
     * @param intent Intent
     */
    open fun startActivityWithAnimation(intent: Intent) {
        // After the activity is started, a host that is a BaseActivity applies its transition
        // animation; other hosts start without one.
        super.startActivity(intent)
        (attachAty as? BaseActivity)?.handleStartActivityAnimation()
    }

    /**
     * Activity间 的跳转动画
     * @param intent Intent
     * @param requestCode requestCode
     */
    open fun startActivityForResultWithAnimation(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        (attachAty as? BaseActivity)?.handleStartActivityAnimation()
    }
}
