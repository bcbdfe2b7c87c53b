/*
 * Supplies the image picker library with the hooks it calls while picking. Every intercept method
 * declines, so the picker keeps its own handling; images load through Glide, tips show as short
 * toasts, and the UI config paints a WeChat-style dark theme. Nothing is stored between calls, so
 * each getUiConfig call builds a fresh PickerUiConfig.
 */
package com.aldevio.taobaoke.presenter

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.aldevio.taobaoke.R
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.ypx.imagepicker.adapter.PickerItemAdapter
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.PickConstants
import com.ypx.imagepicker.bean.selectconfig.BaseSelectConfig
import com.ypx.imagepicker.data.ICameraExecutor
import com.ypx.imagepicker.data.IReloadExecutor
import com.ypx.imagepicker.data.ProgressSceneEnum
import com.ypx.imagepicker.presenter.IPickerPresenter
import com.ypx.imagepicker.views.PickerUiConfig
import com.ypx.imagepicker.views.PickerUiProvider
import com.ypx.imagepicker.views.base.PickerFolderItemView
import com.ypx.imagepicker.views.base.PickerItemView
import com.ypx.imagepicker.views.wx.WXFolderItemView
import java.util.ArrayList

/**
 * 内部UI微信样式
 */
class WeChatPresenter : IPickerPresenter {
    /**
     * Empty, so going over the maximum count gives the user no message from this class.
     */
    override fun overMaxCountTip(context: Context?, maxCount: Int) {
    }

    override fun interceptCameraClick(
        activity: Activity?,
        takePhoto: ICameraExecutor?
    ): Boolean {
        // Returning false leaves the camera click to the picker's default handling. The other
        // intercept methods below follow the same rule for item clicks, completion and cancel.
        return false
    }

    override fun interceptItemClick(
        activity: Activity?,
        imageItem: ImageItem?,
        selectImageList: ArrayList<ImageItem>?,
        allSetImageList: ArrayList<ImageItem>?,
        selectConfig: BaseSelectConfig?,
        adapter: PickerItemAdapter?,
        reloadExecutor: IReloadExecutor?
    ): Boolean {
        return false
    }

    override fun interceptPickerCompleteClick(
        activity: Activity?,
        selectedList: java.util.ArrayList<ImageItem>?,
        selectConfig: BaseSelectConfig?
    ): Boolean {
        return false
    }

    override fun interceptPickerCancel(
        activity: Activity?,
        selectedList: java.util.ArrayList<ImageItem>?
    ): Boolean {
        return false
    }

    override fun showProgressDialog(
        activity: Activity?,
        progressSceneEnum: ProgressSceneEnum?
    ): DialogInterface {
        // Returns a new, unconfigured ProgressDialog for the given activity without showing it;
        // the scene argument is ignored.
        return ProgressDialog(activity)
    }

    override fun displayImage(
        view: View,
        item: ImageItem,
        size: Int,
        isThumbnail: Boolean
    ) {
        var builder = Glide.with(view.context)
            .load(item.path)
        // Thumbnails are requested at size by size pixels, so the grid decodes small bitmaps. Full
        // previews instead ask for ARGB_8888 decoding.
        if (isThumbnail) {
            builder.override(size)
        } else {
            builder.apply(RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
        }
        // The cast throws ClassCastException unless the picker passes an ImageView.
        builder.into(view as ImageView)
    }

    override fun tip(context: Context?, msg: String?) {
        // The context is unused; ToastUtils shows the message on its own.
        ToastUtils.showShort(msg)
    }

    override fun getPickConstants(context: Context?): PickConstants {
        return PickConstants(context)
    }

    override fun getUiConfig(context: Context?): PickerUiConfig {
        val config = PickerUiConfig()
        config.setShowStatusBar(true)//设置是否显示状态栏
        //状态栏颜色
        config.setStatusBarColor(ColorUtils.getColor(android.R.color.white))
        //picker背景颜色
        config.setPickerBackgroundColor(Color.BLACK)
        //裁剪背景颜色
        config.setSingleCropBackgroundColor(Color.BLACK)
        //预览界面背景颜色
        config.setPreviewBackgroundColor(Color.BLACK)
        //UI样式提供者
        //以WX样式为例
        config.setPickerUiProvider(object : PickerUiProvider() {
            override fun getFolderItemView(context: Context?): PickerFolderItemView {
                // Folder rows use the WeChat-style view, with the app's wx colour as its indicator
                // colour.
                val view = WXFolderItemView(context)
                //指示颜色
                view.setIndicatorColor(ColorUtils.getColor(R.color.wx))
                return view
            }

            override fun getItemView(context: Context?): PickerItemView {
                // Keeps the library's default item view and only darkens its background to #303030
                // behind each thumbnail.
                val view = super.getItemView(context)
                view.setBackgroundColor(Color.parseColor("#303030"))
                return view
            }
        })
        //文件夹列表弹出方向
        config.setFolderListOpenDirection(2)
        //文件夹列表弹出高度约束
        config.setFolderListOpenMaxMargin(AdaptScreenUtils.pt2Px(100F))

        // The crop view also gets black. The folder list's 100 pt margin above is converted to
        // pixels through AdaptScreenUtils before use.
        config.setCropViewBackgroundColor(Color.BLACK)
        return config
    }
}
