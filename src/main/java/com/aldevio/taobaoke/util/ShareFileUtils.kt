package com.aldevio.taobaoke.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import com.aldevio.taobaoke.ext.toast
import com.blankj.utilcode.util.AppUtils
import java.io.File

/**
 * 分享文件工具类
 */
object ShareFileUtils{
    private const val packageName = "com.tencent.mm"

    /**
     * 分享图片文件
     */
    private fun shareBitmap(context: Context, pkg: String, cls: String, vararg files: File) {
        checkFileUriExposure()
        try {
            val shareList = ArrayList<Uri>()
            files.forEach {
                shareList.add(Uri.fromFile(it))
            }
            val intent = Intent()
            intent.type = "image/*"
            val cop = ComponentName(pkg, cls)
            intent.component = cop
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Two or more files use SEND_MULTIPLE with a list extra, and one file uses SEND. With
            // no files, no action or stream is set and the intent is still started.
            if (shareList.size > 1) {
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareList)
            } else if (shareList.size == 1) {
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, shareList[0])
            }
            // NEW_TASK lets a non-Activity context start it; a missing target activity or any
            // other exception is caught below and shown as a toast.
            context.startActivity(intent)
        } catch (e: Exception) {
            toast("分享失败，未知错误")
        }
    }

    private fun checkFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * 分享至微信好友
     */
    fun shareBitmapToWeiXinFriend(context: Context, vararg files: File) {
        if (AppUtils.isAppInstalled(packageName)) {
            shareBitmap(context, packageName, "com.tencent.mm.ui.tools.ShareImgUI", *files)
        } else {
            toast("您还没有安装微信")
        }
    }

    /**
     * 分享至微信朋友圈
     */
    fun shareBitmapToWeiXinTimeLine(context: Context, vararg files: File) {
        if (AppUtils.isAppInstalled(packageName)) {
            shareBitmap(context, packageName, "com.tencent.mm.ui.tools.ShareToTimeLineUI", *files)
        } else {
            toast("您还没有安装微信")
        }
    }
}
