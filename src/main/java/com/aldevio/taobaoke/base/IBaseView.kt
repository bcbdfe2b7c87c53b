/*
 * Contract for a view that creates its presenter, loads data, and shows or hides a progress
 * dialog.
 */
package com.aldevio.taobaoke.base

interface IBaseView<P> {

    fun createPresenter(): P

    fun initData()

    fun showProgressDialog(message: String = "加载中")

    fun hideProgressDialog()
}
