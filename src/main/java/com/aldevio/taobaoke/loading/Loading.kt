/*
 * Wraps an Activity's content or a single View in a LoadingLayout and returns a LoadingService
 * pairing that layout with a Builder. A Builder collects Callback classes; commit installs it on
 * the shared default instance, while build makes a separate instance.
 */
package com.aldevio.taobaoke.loading

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import kotlin.LazyThreadSafetyMode

class Loading private constructor() {

	/**
	 * 使用 builder
	 */
	private var builder: Builder? = null


	/**
	 * 注册 activity 或者 view
	 * 例如：
	 * val loadingService = Loading.default.register(registerObject) {
	 *      request()
	 *  }
	 * @param any : 支持activity或view
	 * @param reloadBlock 默认的重试事件
	 * */
	fun register(any: Any?, reloadBlock: (View) -> Unit = {}): LoadingService? {
		// Stays null when any is neither an Activity nor a View, or is a View whose parent is not
		// a ViewGroup.
		var loadingService: LoadingService? = null
		if (any is Activity) {
			val contentParent = any.findViewById<ViewGroup>(android.R.id.content)
			// Only the first child of android.R.id.content is wrapped; the LoadingLayout takes its
			// layout params to fill the same space.
			val contentView = contentParent.getChildAt(0)
			contentParent.removeView(contentView)
			val loadingLayout = LoadingLayout(any, reloadBlock)
			contentParent.addView(loadingLayout, contentView.layoutParams)
			loadingLayout.setSuccessLayout(contentView)
			loadingService = LoadingService(loadingLayout, builder)
		} else if (any is View) {
			val contentParent = any.parent
			// A detached view is wrapped but nothing is inserted, so the caller must place the
			// LoadingLayout.
			if (contentParent == null) {
				val loadingLayout = LoadingLayout(any.context, reloadBlock)
				loadingLayout.setSuccessLayout(any)
				loadingService = LoadingService(loadingLayout, builder)
			} else if (contentParent is ViewGroup) {
				// Records the view's position so the wrapper goes back at the same index, keeping
				// sibling order.
				var childIndex = 0
				for (i in 0 until contentParent.childCount) {
					if (contentParent.getChildAt(i) == any) {
						childIndex = i
						break
					}
				}
				contentParent.removeView(any)
				val loadingLayout = LoadingLayout(any.context, reloadBlock)
				contentParent.addView(loadingLayout, childIndex, any.layoutParams)
				loadingLayout.setSuccessLayout(any)
				return LoadingService(loadingLayout, builder)
			}
		}
		return loadingService
	}


	class Builder {

		val callbackClazzSet = mutableSetOf<Class<out Callback>>()

		var defaultCallbackClazz: Class<out Callback>? = null

		fun addCallback(callbackClazz: Class<out Callback>): Builder {
			callbackClazzSet.add(callbackClazz)
			return this
		}

		fun setDefaultCallback(callbackClazz: Class<out Callback>): Builder {

			// Must follow addCallback for the same class, otherwise this throws.
			if (!callbackClazzSet.contains(callbackClazz)) {
				throw Exception("callbackClazzSet not contains ${callbackClazz.name}")
			}

			this.defaultCallbackClazz = callbackClazz
			return this
		}

		fun commit() {
			default.builder = this
		}

		fun build(): Loading {
			return Loading(this)
		}

	}


	constructor(builder : Builder):this(){
		this.builder = builder
	}

	companion object {


		fun begin() = Loading.Builder()

		/**
		 * 使用single模式获取
		 * */
		private val loading: Loading by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
			Loading()
		}

		/**
		 * 默认的实例
		 * */
		val default get() = loading

	}



}
