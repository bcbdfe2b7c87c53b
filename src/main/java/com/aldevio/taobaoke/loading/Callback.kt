/*
 * Base for one loading-state screen: subclasses give a layout resource, and the view inflated from
 * it is cached in contentView, which also backs containerView.
 */
package com.aldevio.taobaoke.loading

import android.content.Context
import android.view.View

import kotlinx.android.extensions.LayoutContainer

abstract class Callback : LayoutContainer {

	var contentView: View? = null

	private lateinit var context: Context

	override val containerView: View?
		get() = contentView

	open fun contentLayoutRes(): Int = 0


	/**
	 * 当前布局显示到界面上时执行
	 */
	open fun onShowCallbackView() {}


	/**
	 * 当布局被加载时执行
	 */
	open fun onViewCreated(context: Context, contentView: View) {}
}
