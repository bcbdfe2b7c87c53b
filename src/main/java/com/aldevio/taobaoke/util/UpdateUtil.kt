/*
 * Shows an app-update dialog through UpdateAppUtils, driven by an AppVersionEntity. It first
 * repairs a download URL that carries two schemes. It then passes the URL, the update text, the
 * save name, the forced flag, notification settings and a custom dialog layout to the library
 * before calling update().
 */
package com.aldevio.taobaoke.util

import com.aldevio.taobaoke.R
import com.aldevio.taobaoke.entity.AppVersionEntity
import com.blankj.utilcode.util.PathUtils
import com.raltevex.updateapputils.model.UiConfig
import com.raltevex.updateapputils.model.UpdateConfig
import com.raltevex.updateapputils.update.UpdateAppUtils

/**
 * description: 更新工具类
 */
object UpdateUtil {

    fun showUpdateDialog(versionEntity: AppVersionEntity) {
        var finalDownUrl = versionEntity.downUrl
        if (finalDownUrl.startsWith("http://https:") || finalDownUrl.startsWith("https://http:")) {
            finalDownUrl = finalDownUrl.replace("http://", "")
        }

        val tmpPath = PathUtils.getExternalAppCachePath()
        if (tmpPath.isBlank()) {
            PathUtils.getInternalAppCachePath()
        }
        // Blank or null content is replaced by a default notice. Whether the upgrade is forced
        // comes from versionEntity.forceUpdate, and the dialog uses the dialog_update layout.
        UpdateAppUtils
            .getInstance()
            .apkUrl(finalDownUrl)
            .updateContent(versionEntity.content.takeIf { !it.isNullOrBlank() } ?: "修复已知问题")
            .updateConfig(
                UpdateConfig(
                    //相关参数参考UpdateConfig类
                    isDebug = false,
                    apkSaveName = CommonUtil.getNewApkName(versionEntity),
                    forcedUpgrade = versionEntity.forceUpdate,
                    isShowNotification = true,
                    notifyImgRes = R.mipmap.ic_launcher
                )
            )
            .uiConfig(
                UiConfig(
                    uiType = "CUSTOM",
                    customLayoutId = R.layout.dialog_update //自定义对话框
                )
            )
            .update()
    }

}
