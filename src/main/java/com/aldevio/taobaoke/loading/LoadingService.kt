/*
 * Holds one instance of each registered Callback class, keyed by its class, and switches the
 * LoadingLayout between them. The init block creates those instances from the builder's class set.
 * It then gives the layout's success view to SuccessCallback and shows the builder's default state
 * if that state was registered. showCallback and getCallback read the same map. The set…ViewData
 * methods reach into particular callbacks to change the image and text those callbacks write into
 * their views the next time they are shown.
 */
package com.aldevio.taobaoke.loading

import android.util.ArrayMap
import androidx.annotation.DrawableRes
import com.aldevio.taobaoke.loading.callback.EmptyCallback
import com.aldevio.taobaoke.loading.callback.FailureCallback
import com.aldevio.taobaoke.loading.callback.LocalErrorCallback
import com.aldevio.taobaoke.loading.callback.NetworkErrorCallback
import com.aldevio.taobaoke.loading.callback.ServerErrorCallback

/**
 * 描述：加载状态切换
 */
class LoadingService(loadingLayout: LoadingLayout, builder: Loading.Builder?) {

    var loadingLayout: LoadingLayout? = loadingLayout

    /**
     * Filled only in init. Each key maps to the single instance created for that class, so every
     * later lookup returns that same object and its stored data.
     */
    var callbackClazzMap: ArrayMap<Class<out Callback>, Callback> = ArrayMap<Class<out Callback>, Callback>()

    /**
     * Only the init block assigns this; showCallback and showSuccess leave it as it was.
     */
    var currentCallbackClazz: Class<out Callback>? = SuccessCallback::class.java

    init {
        // With a null builder or an empty set, the map stays empty, so every later showCallback
        // call throws and every getCallback call returns null.
        if (builder?.callbackClazzSet != null && (builder?.callbackClazzSet?.isNotEmpty() == true)) {
            builder?.callbackClazzSet?.forEach {
                // newInstance needs a public no-argument constructor on each class. A set cannot
                // hold a class twice, so each class gets exactly one instance.
                callbackClazzMap[it] = it.newInstance()
            }
        }
        // This only has an effect when SuccessCallback was in the builder's set; otherwise the
        // lookup yields null and nothing is assigned.
        callbackClazzMap[SuccessCallback::class.java]?.contentView = this.loadingLayout?.successView
        // A null default, or a default missing from the set, fails this check, so no view is shown
        // and the current class stays SuccessCallback.
        if (builder?.defaultCallbackClazz in callbackClazzMap) {
            builder?.defaultCallbackClazz!!.also {
                currentCallbackClazz = it
                callbackClazzMap[it]?.also {
                    loadingLayout.showCallbackView(it)
                }
            }
        }
    }


    fun showSuccess() {
        // Delegates straight to the layout without consulting the map.
        loadingLayout?.showSuccess()
    }

    fun <C : Callback> getCallback(callbackClazz: Class<C>): C? {
        val callback = callbackClazzMap[callbackClazz]
        // Returns the instance registered under exactly this class, or null when that class was
        // never registered; a subclass key is not matched.
        return if (callback as? C != null) {
            callback as C
        } else {
            null
        }
    }

    fun showCallback(callbackClazz: Class<out Callback>) {
        val callback = callbackClazzMap[callbackClazz]
        // For example, showCallback(EmptyCallback::class.java) when only LoadingCallback was
        // registered throws, and the message names EmptyCallback.
        if (callback == null || loadingLayout == null) {
            throw IllegalArgumentException("The Callback " + callbackClazz.simpleName + " is nonexistent.")
        }
        loadingLayout?.showCallbackView(callback)
    }
    /**
     * 设置缺省图
     * @param drawableRes 空布局图片
     * @param text 空布局数据
     */
    fun setEmptyViewData(@DrawableRes drawableRes: Int, text: String) {
        (callbackClazzMap[EmptyCallback::class.java] as? EmptyCallback)?.setEmptyViewData(drawableRes,text)
    }

    /**
     * 设置缺省图
     * @param drawableRes 失败布局图片
     * @param text 失败布局数据
     */
    fun setFailureViewData(@DrawableRes drawableRes: Int, text: String) {
        (callbackClazzMap[FailureCallback::class.java] as? FailureCallback)?.setFailureViewData(drawableRes,text)
    }

    /**
     * 设置缺省图
     * @param text 失败布局数据
     */
    fun setFailureViewData(text: String) {
        (callbackClazzMap[FailureCallback::class.java] as? FailureCallback)?.setFailureViewData(text)
    }

    /**
     * 设置网络异常图
     * @param drawableRes 加载布局图片
     * @param text 失败布局数据
     */
    fun setNetworkErrorViewData(@DrawableRes drawableRes: Int, text: String) {
        (callbackClazzMap[NetworkErrorCallback::class.java] as? NetworkErrorCallback)?.setNetworkErrorViewData(drawableRes,text)
    }

    /**
     * 设置网络异常图
     * @param text 加载布局数据
     */
    fun setNetworkErrorViewData(text: String) {
        (callbackClazzMap[NetworkErrorCallback::class.java] as? NetworkErrorCallback)?.setNetworkErrorViewData(text)
    }

    /**
     * 设置服务器异常图
     * @param drawableRes 失败布局图片
     * @param text 服务器异常数据
     */
    fun setServeErrorViewData(@DrawableRes drawableRes: Int, text: String) {
        (callbackClazzMap[ServerErrorCallback::class.java] as? ServerErrorCallback)?.setServeErrorViewData(drawableRes,text)
    }

    /**
     * 设置服务器异常图
     * @param text 服务器异常数据
     */
    fun setServeErrorViewData(text: String) {
        (callbackClazzMap[ServerErrorCallback::class.java] as? ServerErrorCallback)?.setServeErrorViewData(text)
    }

    /**
     * 设置本地异常图
     * @param drawableRes 失败布局图片
     * @param text 本次异常数据
     */
    fun setLocalErrorViewData(@DrawableRes drawableRes: Int, text: String) {
        (callbackClazzMap[LocalErrorCallback::class.java] as? LocalErrorCallback)?.setLocalErrorViewData(drawableRes,text)
    }

    /**
     * 设置本地异常图
     * @param text 本次异常数据
     */
    fun setLocalErrorViewData(text: String) {
        (callbackClazzMap[LocalErrorCallback::class.java] as? LocalErrorCallback)?.setLocalErrorViewData(text)
    }
}
