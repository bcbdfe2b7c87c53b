// Stand-in for UpdateAppUtils (com.raltevex.updateapputils): shows the update dialog over the top activity from the
// given config, in the app's custom layout (its views, found by name: tv_update_title, tv_update_content,
// btn_update_cancel, btn_update_sure). Confirming downloads the apk through the system's DownloadManager to
// <external files>/Download/<apkSaveName>.apk; when it is done the system installer is handed the file.
package com.raltevex.updateapputils.update

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.raltevex.updateapputils.model.UiConfig
import com.raltevex.updateapputils.model.UpdateConfig

/**
 * getInstance builds a new instance on each call, so settings do not carry from one call to the
 * next. update shows a platform Dialog over the top activity and leaves the download to the system
 * DownloadManager. The library keeps one shared instance, shows its update screen as an activity
 * of its own and downloads with its own code. notifyImgRes and isDebug are never read here.
 */
class UpdateAppUtils private constructor() {

    private var apkUrl = ""
    private var updateTitle = "发现新版本"
    private var updateContent = ""
    private var updateConfig = UpdateConfig()
    private var uiConfig = UiConfig()

    fun apkUrl(apkUrl: String) = apply { this.apkUrl = apkUrl }

    fun updateContent(content: String) = apply { this.updateContent = content }

    fun updateConfig(config: UpdateConfig) = apply { this.updateConfig = config }

    fun uiConfig(config: UiConfig) = apply { this.uiConfig = config }

    fun update() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val view = LayoutInflater.from(activity).inflate(uiConfig.customLayoutId, null)
        val dialog = Dialog(activity)
        dialog.setContentView(view)
        dialog.setCancelable(!updateConfig.forcedUpgrade)
        fun <T : View> find(name: String): T? =
            view.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))
        find<TextView>("tv_update_title")?.text = updateTitle
        find<TextView>("tv_update_content")?.text = updateContent
        find<View>("btn_update_cancel")?.apply {
            visibility = if (updateConfig.forcedUpgrade) View.GONE else View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        find<View>("btn_update_sure")?.setOnClickListener {
            download(appContext ?: activity.applicationContext)
            if (!updateConfig.forcedUpgrade) dialog.dismiss()
        }
        dialog.show()
    }

    private fun download(context: Context) {
        val name = updateConfig.apkSaveName.let { if (it.endsWith(".apk")) it else "$it.apk" }
        val request = DownloadManager.Request(Uri.parse(apkUrl))
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name)
            .setMimeType(APK_TYPE)
            .setNotificationVisibility(
                if (updateConfig.isShowNotification) DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                else DownloadManager.Request.VISIBILITY_HIDDEN
            )
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.enqueue(request)
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                ctx.unregisterReceiver(this)
                val apk = manager.getUriForDownloadedFile(id) ?: return
                ctx.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_TYPE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    companion object {
        private const val APK_TYPE = "application/vnd.android.package-archive"
        private var appContext: Context? = null

        /** Keeps the application context that downloads and installs run in. */
        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        @JvmStatic
        fun getInstance() = UpdateAppUtils()
    }
}
