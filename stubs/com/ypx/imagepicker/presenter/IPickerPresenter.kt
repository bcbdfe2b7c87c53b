// Stand-in for ypx ImagePicker (com.ypx.imagepicker): what the app supplies to the picker. This stand-in uses tip()
// to report a pick that could not be made.
package com.ypx.imagepicker.presenter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.ypx.imagepicker.adapter.PickerItemAdapter
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickConstants
import com.ypx.imagepicker.bean.selectconfig.BaseSelectConfig
import com.ypx.imagepicker.data.ICameraExecutor
import com.ypx.imagepicker.data.IReloadExecutor
import com.ypx.imagepicker.data.ProgressSceneEnum
import com.ypx.imagepicker.views.PickerUiConfig

interface IPickerPresenter {
    fun displayImage(view: View, item: ImageItem, size: Int, isThumbnail: Boolean)

    fun getUiConfig(context: Context?): PickerUiConfig

    fun tip(context: Context?, msg: String?)

    fun overMaxCountTip(context: Context?, maxCount: Int)

    fun showProgressDialog(activity: Activity?, progressSceneEnum: ProgressSceneEnum?): DialogInterface

    fun interceptPickerCompleteClick(activity: Activity?, selectedList: ArrayList<ImageItem>?, selectConfig: BaseSelectConfig?): Boolean

    fun interceptPickerCancel(activity: Activity?, selectedList: ArrayList<ImageItem>?): Boolean

    fun interceptItemClick(
        activity: Activity?, imageItem: ImageItem?, selectImageList: ArrayList<ImageItem>?, allSetImageList: ArrayList<ImageItem>?,
        selectConfig: BaseSelectConfig?, adapter: PickerItemAdapter?, reloadExecutor: IReloadExecutor?
    ): Boolean

    fun interceptCameraClick(activity: Activity?, takePhoto: ICameraExecutor?): Boolean

    fun getPickConstants(context: Context?): PickConstants
}
